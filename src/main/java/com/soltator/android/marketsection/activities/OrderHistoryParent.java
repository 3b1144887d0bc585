/*
 * Gives subclasses a fixed lifecycle: onCreate shows the layout the subclass names, and the
 * activity listens on the default EventBus only between onStart and onStop.
 */
package com.soltator.android.marketsection.activities;

import android.os.Bundle;
import android.view.View;

import com.android.vivino.jsonModels.PurchaseOrder;
import com.soltator.android.R;
import com.soltator.android.activities.BaseActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of the order history screen: shows the subclass's layout, with a loading view, and hears
 * order events while started.
 */
public abstract class OrderHistoryParent extends BaseActivity {

    public abstract int getLayoutId();

    public abstract void loadOrders();

    public abstract void updateOrder(PurchaseOrder purchaseOrder);

    public abstract void showError(String errorMessage);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with unregister in onStop, so no events are delivered while stopped; EventBus
        // rejects registering an object that declares no @Subscribe method.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Both loading helpers expect the subclass layout to hold a view with id loading; without one,
     * findViewById returns null and the call throws.
     */
    public void showLoading() {
        findViewById(R.id.loading).setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        findViewById(R.id.loading).setVisibility(View.GONE);
    }
}
