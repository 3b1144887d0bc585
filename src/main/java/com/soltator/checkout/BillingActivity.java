package com.soltator.checkout;

import android.net.Uri;
import android.os.Bundle;

import com.android.vivino.jsonModels.PurchaseOrder;
import com.android.vivino.jsonModels.PurchaseOrderBody;
import com.soltator.android.CoreApplication;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.common.ErrorParser;
import app.jobs.events.PurchaseOrderStatus;
import app.location.CartManager;

/**
 * The billing step of checkout (see {@link BillingBaseActivity}); the payment page returns here
 * through {@link BillingBaseActivity#buildCartUrl}. A return opens the billing of the link's cart
 * and checks its order: a paid order is placed (the cart let go), a refused one says so.
 */
public class BillingActivity extends BillingBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Uri link = getIntent().getData();
        if (link != null && !getIntent().hasExtra("ARG_SHOPPING_CART_ID")) {
            getIntent().putExtra("ARG_SHOPPING_CART_ID", Long.parseLong(link.getQueryParameter("cart_id")))
                    .putExtra("PURCHASE_ORDER", new PurchaseOrderBody());
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBillingReady() {
        EventBus.getDefault().register(this);
        if (getIntent().getData() != null) onNewIntent(getIntent());
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PurchaseOrderStatus event) {
        if (event.status == PurchaseOrder.Status.NEW || event.status == PurchaseOrder.Status.ACCEPTED) {
            CartManager.removeCart(cart.id);
            CoreApplication.showSnackbar(this, getString(R.string.checkout_order_placed));
        } else {
            ErrorParser.showMessage(this, R.string.checkout_payment_refused);
        }
    }
}
