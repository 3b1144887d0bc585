package com.soltator.android.marketsection.activities;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.vivino.MainApplication;
import com.android.vivino.jsonModels.PurchaseOrder;
import com.android.vivino.views.ViewUtils;
import com.soltator.android.CoreApplication;
import com.soltator.android.marketsection.R$id;
import com.soltator.android.marketsection.R$layout;
import com.soltator.android.marketsection.R$string;

import app.jobs.orders.OrderEvent;
import app.shoppingcart.EmptyOrderHistoryFragment;
import app.shoppingcart.OrderListFragment;
import app.shoppingcart.UpdateOrderTask;
import app.shoppingcart.images.OrderImagePrefetcher;
import app.shoppingcart.dialogs.ErrorDialogFragment;

import app.api.ApiProvider;
import app.tracking.events.AnalyticsEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import t.b;
import t.d0;
import t.d_2;

/**
 * Shows the user's purchase orders, or an empty-state page, in fragment_container. Fetch failures
 * close the screen.
 */
public class OrderHistoryActivity extends OrderHistoryParent {

    public Fragment currentFragment;

    /**
     * Call this only after currentFragment is set. It also hides the loading indicator that
     * loadOrders showed.
     */
    public static void showFragment(final OrderHistoryActivity orderHistoryActivity) {
        FragmentManager supportFragmentManager = orderHistoryActivity.getSupportFragmentManager();
        FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
        beginTransaction.a(R$id.fragment_container, orderHistoryActivity.currentFragment, null);
        beginTransaction.b();
        orderHistoryActivity.hideLoading();
    }

    @Override
    public int getLayoutId() {
        return R$layout.activity_order_history;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.g(true);
            supportActionBar.c(true);
            supportActionBar.b(getString(R$string.order_history));
        }

        ViewUtils.setActionBarTypeface(this);
        loadOrders();
    }

    /**
     * Runs on the main thread. It has an effect only while the order list is shown; otherwise the
     * event is dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OrderEvent event) {
        if (currentFragment instanceof OrderListFragment) {
            ((OrderListFragment) currentFragment).orderList.showOrderId(event.orderId);
        }
    }

    @Override
    public void loadOrders() {
        // When offline, nothing is requested and no loading indicator appears.
        if (MainApplication.isConnected()) {
            showLoading();
            ApiProvider.getInstance().getApi().getPurchaseOrders(CoreApplication.getUserId(), 0, 20).a(new d_2<ArrayList<PurchaseOrder>>() {

                @Override
                public void onFailure(b<ArrayList<PurchaseOrder>> call, Throwable t) {
                    // A failed request closes the screen instead of showing an error.
                    supportFinishAfterTransition();
                }

                @Override
                public void onResponse(b<ArrayList<PurchaseOrder>> call, d0<ArrayList<PurchaseOrder>> response) {
                    // The response can arrive after the screen started finishing; returning here
                    // keeps it from adding a fragment.
                    if (isFinishing()) {
                        return;
                    }

                    if (response.a()) {
                        final ArrayList<PurchaseOrder> orders = response.b;
                        // A null body is reported as 0 orders.
                        CoreApplication.instance.onTaskEvent(AnalyticsEvent.ORDER_HISTORY_ORDERS_SHOW, "Screen", "Orders Overview", "Number of orders", orders != null ? orders.size() : 0);

                        if (orders != null && !orders.isEmpty()) {
                            // The list is shown only from the prefetch callback, which is switched
                            // to the UI thread before the fragment is touched.
                            OrderImagePrefetcher.prefetch(orders, () -> runOnUiThread(() -> {
                                currentFragment = OrderListFragment.newInstance(orders);
                                OrderHistoryActivity.showFragment(OrderHistoryActivity.this);
                            }));

                            OrderImagePrefetcher.prefetch(orders);
                        } else {
                            // A null or empty list shows the empty-state page at once, without
                            // prefetching.
                            currentFragment = new EmptyOrderHistoryFragment();
                            OrderHistoryActivity.showFragment(OrderHistoryActivity.this);
                        }
                    } else {
                        supportFinishAfterTransition();
                    }
                }
            });
        }
    }

    /**
     * Applies only while the order list is shown. The update is posted to the list's RecyclerView.
     */
    @Override
    public void updateOrder(PurchaseOrder purchaseOrder) {
        if (currentFragment instanceof OrderListFragment) {
            OrderListFragment fragment = (OrderListFragment) currentFragment;
            fragment.recyclerView.post(new UpdateOrderTask(fragment, purchaseOrder));
        }
    }

    @Override
    public void showError(String errorMessage) {
        hideLoading();
        ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.newInstance(errorMessage);
        errorDialogFragment.show(getSupportFragmentManager(), OrderHistoryActivity.class.getSimpleName());
    }
}
