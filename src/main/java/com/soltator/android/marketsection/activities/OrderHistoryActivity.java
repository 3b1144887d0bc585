/*
 * Shows the current user's purchase orders. onCreate sets up the action bar and starts a single
 * request for the orders. A non-empty result becomes a list fragment once its images are
 * prefetched; an empty or missing result becomes an empty-state fragment. A failed request or
 * response closes the screen. Order status events and order updates reach the list only while it
 * is the fragment shown.
 */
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
import com.soltator.android.R;

import app.jobs.events.PurchaseOrderStatus;
import app.shoppingcart.EmptyOrderHistoryFragment;
import app.shoppingcart.OrderListFragment;
import app.shoppingcart.UpdateOrderTask;
import app.shoppingcart.images.OrderImagePrefetcher;
import app.shoppingcart.dialogs.ErrorDialogFragment;

import app.api.ApiProvider;
import app.analytics.MarketEvent.AnalyticsEvent;
import app.network.NetworkUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Callback;

public class OrderHistoryActivity extends OrderHistoryParent {

    /**
     * Assigned just before showFragment; until it is a list fragment, the event and update
     * handlers do nothing.
     */
    public Fragment currentFragment;

    /**
     * Adds rather than replaces, which fits the single load made in onCreate.
     * commitAllowingStateLoss avoids an exception when the response arrives after state is saved,
     * and the loading indicator is hidden afterwards.
     */
    public static void showFragment(final OrderHistoryActivity orderHistoryActivity) {
        FragmentManager supportFragmentManager = orderHistoryActivity.getSupportFragmentManager();
        FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
        beginTransaction.add(R.id.fragment_container, orderHistoryActivity.currentFragment, null);
        beginTransaction.commitAllowingStateLoss();
        orderHistoryActivity.hideLoading();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_order_history;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setHomeButtonEnabled(true);
            supportActionBar.setTitle(getString(R.string.order_history));
        }

        ViewUtils.setActionBarTypeface(this);
        loadOrders();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PurchaseOrderStatus event) {
        // Passes the event's order id to the list's showOrderId.
        if (currentFragment instanceof OrderListFragment) {
            ((OrderListFragment) currentFragment).orderList.showOrderId(event.orderId);
        }
    }

    @Override
    public void loadOrders() {
        // While offline nothing is requested, so no loading is shown and no fragment is added.
        if (NetworkUtils.isConnected()) {
            showLoading();
            ApiProvider.getInstance().getApi().getPurchaseOrders(CoreApplication.getCurrentUserId(), 0, 20).enqueue(new Callback<ArrayList<PurchaseOrder>>() {

                @Override
                public void onFailure(Call<ArrayList<PurchaseOrder>> call, Throwable t) {
                    // A network failure closes the screen.
                    supportFinishAfterTransition();
                }

                @Override
                public void onResponse(Call<ArrayList<PurchaseOrder>> call, Response<ArrayList<PurchaseOrder>> response) {
                    // Responses that arrive after the activity has started finishing are ignored.
                    if (isFinishing()) {
                        return;
                    }

                    if (response.isSuccessful()) {
                        final ArrayList<PurchaseOrder> orders = response.body();
                        // A null body is counted as zero orders.
                        CoreApplication.instance.onTaskEvent(AnalyticsEvent.ORDER_HISTORY_ORDERS_SHOW, "Screen", "Orders Overview", "Number of orders", orders != null ? orders.size() : 0);

                        if (orders != null && !orders.isEmpty()) {
                            // The list fragment is built on the UI thread once prefetching reports
                            // back through the callback.
                            OrderImagePrefetcher.prefetch(orders, () -> runOnUiThread(() -> {
                                currentFragment = OrderListFragment.newInstance(orders);
                                OrderHistoryActivity.showFragment(OrderHistoryActivity.this);
                            }));

                            OrderImagePrefetcher.prefetch(orders);
                        } else {
                            // A null or empty body shows the empty-state fragment at once.
                            currentFragment = new EmptyOrderHistoryFragment();
                            OrderHistoryActivity.showFragment(OrderHistoryActivity.this);
                        }
                    } else {
                        // An unsuccessful HTTP response also closes the screen.
                        supportFinishAfterTransition();
                    }
                }
            });
        }
    }

    @Override
    public void updateOrder(PurchaseOrder purchaseOrder) {
        if (currentFragment instanceof OrderListFragment) {
            OrderListFragment fragment = (OrderListFragment) currentFragment;
            // Posted to the recycler view so the update runs on the UI thread; it does nothing
            // while the list is not shown.
            fragment.recyclerView.post(new UpdateOrderTask(fragment, purchaseOrder));
        }
    }

    @Override
    public void showError(String errorMessage) {
        // Clears the loading state first so it does not stay behind the error dialog.
        hideLoading();
        ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.newInstance(errorMessage);
        errorDialogFragment.show(getSupportFragmentManager(), OrderHistoryActivity.class.getSimpleName());
    }
}
