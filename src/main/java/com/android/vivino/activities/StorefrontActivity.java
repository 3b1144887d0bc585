package com.android.vivino.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.android.soltator.databasemanager.vivinomodels.Merchant;
import com.soltator.android.R;
import com.soltator.android.activities.BaseActivity;

import app.db.DatabaseHelper;

/**
 * A merchant's storefront, opened with the extra "merchant_id": shows the stored merchant's name
 * and description.
 */
public class StorefrontActivity extends BaseActivity {
    public TextView text;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        text = new TextView(this);
        Merchant merchant = DatabaseHelper.getMerchantDao().load(getIntent().getLongExtra("merchant_id", -1));
        text.setText(merchant == null ? getString(R.string.not_available)
                : merchant.getDescription() == null ? merchant.getName() : merchant.getName() + "\n" + merchant.getDescription());
        setContentView(text);
    }
}
