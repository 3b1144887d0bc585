/*
 * Builds its only view in code: a vertical RecyclerView filled by a MerchantBandAdapter and set as
 * the whole content, with no layout file or fragment.
 */
package com.soltator.android.marketsection.activities;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soltator.android.activities.BaseActivity;

import app.vintage.band.adapter.MerchantBandAdapter;

/**
 * Every stored recommended merchant in one list; a tap opens its storefront.
 */
public class AllMerchantsActivity extends BaseActivity {
    public RecyclerView list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is the content view itself, so nothing else on the screen is available to look
        // up by id.
        list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new MerchantBandAdapter(this, -1));
        setContentView(list);
    }
}
