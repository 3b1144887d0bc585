package com.android.vivino.activities;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.soltator.databasemanager.vivinomodels.Merchant;
import com.soltator.android.activities.BaseActivity;

import com.android.vivino.restmanager.vivinomodels.CartBackend;

import java.util.Collections;

import app.common.ErrorParser;
import app.db.DatabaseHelper;
import app.location.CartManager;
import app.market.section.panels.MerchantBand;
import app.shoppingcart.BandCallback;
import h.x.a.d_2;

/**
 * A merchant's storefront, opened with the extra "merchant_id": a list headed by the merchant's
 * band (logo, name, location, description). A merchant known only from a held cart is stored first.
 */
public class StorefrontActivity extends BaseActivity {
    public final d_2 adapter = new d_2();
    public MerchantBand merchantBand;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        setContentView(list);
        long merchantId = getIntent().getLongExtra("merchant_id", -1);
        Merchant merchant = DatabaseHelper.getMerchantDao().load(merchantId);
        if (merchant == null) {
            // Opened from a cart: the merchant came with the held cart, not with the market's list.
            for (CartBackend cart : CartManager.carts) {
                if (cart.merchant_id == merchantId && cart.merchant != null) {
                    ErrorParser.saveMerchants(Collections.singletonList(cart.merchant));
                    merchant = DatabaseHelper.getMerchantDao().load(merchantId);
                    break;
                }
            }
        }
        merchantBand = new MerchantBand(adapter, this, merchant);
        adapter.a_4.add(merchantBand);
        merchantBand.load2(new BandCallback() {
            @Override
            public void onSuccess() {
                merchantBand.show2();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError() {
            }
        });
    }
}
