/*
 * Builds a merchant storefront as one vertical RecyclerView whose adapter gets the merchant band
 * first and then six wine bands. The merchant is read from the local database by the id extra,
 * with a held cart that carries it as a fallback. Each band is added to the adapter's a_4 on the
 * main thread before its load starts. The merchant band's load is started on the main thread, and
 * each wine band's load runs on its own thread. Any band whose load succeeds is shown, and the
 * whole adapter is refreshed.
 */
package com.android.vivino.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.soltator.databasemanager.vivinomodels.Merchant;
import com.soltator.android.activities.BaseActivity;

import com.android.vivino.restmanager.vivinomodels.CartBackend;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.analytics.MarketEvent;
import app.common.CollectionHelper;
import app.common.ErrorParser;
import app.db.DatabaseHelper;
import app.location.CartManager;
import app.location.FeedSource;
import app.market.section.panels.BestRedsSection;
import app.market.section.panels.BestWhitesSection;
import app.market.section.panels.BestYouLikeSection;
import app.market.section.panels.MerchantBand;
import app.market.section.panels.OnSaleBand;
import app.market.section.panels.SimilarWinesBand;
import app.market.section.panels.WishlistBand;
import app.market.sections.AbstractBand;
import app.shoppingcart.BandCallback;
import h.x.a.d_2;

/**
 * A merchant's storefront, opened with the extra "merchant_id": a list headed by the merchant's
 * band (logo, name, location, description), then the merchant's wine bands (on sale, top picks,
 * best you like, best reds and whites, from the wishlist), each loaded off the main thread and
 * shown when its load succeeds. A merchant known only from a held cart is stored first.
 */
public class StorefrontActivity extends BaseActivity {
    public final d_2 adapter = new d_2();
    public MerchantBand merchantBand;
    public List<AbstractBand> bands;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        setContentView(list);
        // Without the extra the id is -1, and that value is still used for both lookups below.
        long merchantId = getIntent().getLongExtra("merchant_id", -1);
        Merchant merchant = DatabaseHelper.getMerchantDao().load(merchantId);
        // merchant stays null when neither the database nor any held cart has it, and it is then
        // passed to MerchantBand as null.
        if (merchant == null) {
            // Opened from a cart: the merchant came with the held cart, not with the market's list.
            for (CartBackend cart : CartManager.carts) {
                if (cart.merchant_id == merchantId && cart.merchant != null) {
                    // The cart's merchant is saved and read back, so the band gets the stored
                    // Merchant rather than the cart's backend object. The break stops at the first
                    // matching cart.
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
        FragmentManager fm = getSupportFragmentManager();
        MarketEvent.AnalyticsEvent action = MarketEvent.AnalyticsEvent.MARKET_ACTION_BAND;
        FeedSource source = FeedSource.MERCHANT_STOREFRONT;
        bands = Arrays.asList(new OnSaleBand(adapter, this, fm, merchantId, action, source),
                new SimilarWinesBand(adapter, this, fm, merchantId, action, source),
                new BestYouLikeSection(adapter, this, fm, merchantId, action, source),
                new BestRedsSection(adapter, this, fm, merchantId, action, source),
                new BestWhitesSection(adapter, this, fm, merchantId, action, source),
                new WishlistBand(adapter, this, fm, merchantId, action, source));
        // Each band is added to a_4 before its thread starts, so a_4 holds the bands in the order
        // of this list, however the loads finish.
        for (AbstractBand band : bands) {
            adapter.a_4.add(band);
            new Thread(() -> {
                try {
                    band.load2(new BandCallback() {
                        @Override
                        public void onSuccess() {
                            // load2 ran on the worker thread, so a success is moved to the main
                            // thread, where RecyclerView's notifyDataSetChanged must be called.
                            runOnUiThread(() -> {
                                band.show2();
                                adapter.notifyDataSetChanged();
                            });
                        }

                        // A failed load leaves the band in a_4 without show2, and nothing is
                        // logged.
                        @Override
                        public void onError() {
                        }
                    });
                } catch (IOException e) {
                    // An IOException from load2 is only logged, and that band stays unshown.
                    CollectionHelper.logException("storefront band", e, "StorefrontActivity");
                }
            }).start();
        }
    }
}
