/*
 * Tests the order-history screen and its menu entry against a local backend. The signed-in user is
 * chosen by committing "userId" to preferences before an activity is built. OrderHistoryActivity
 * loads orders asynchronously and sets currentFragment to either the order list or the empty page,
 * so the tests poll the main looper until that field is set. Other tests check how an order-status
 * event marks a row, how a load that finishes while the screen is stopped shows on return, and how
 * the "order_history_exists" flag drives MainActivity's menu.
 */
package com.soltator.android.marketsection.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.vivino.jsonModels.PurchaseOrder;
import com.soltator.android.CoreApplication;
import com.soltator.android.R;
import com.soltator.android.activities.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import app.jobs.events.PurchaseOrderStatus;
import app.shoppingcart.EmptyOrderHistoryFragment;
import app.shoppingcart.OrderListFragment;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class OrderHistoryActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    /**
     * The user is picked by id; in the backend's data user 1 has orders, including #701, and user
     * 2 has none.
     */
    private static OrderHistoryActivity openAs(long userId) throws InterruptedException {
        // commit() writes synchronously, so the activity sees the id when it is created.
        CoreApplication.getPreferences().edit().putLong("userId", userId).commit();
        OrderHistoryActivity activity = Robolectric.buildActivity(OrderHistoryActivity.class).setup().get();
        // Polls up to 100 times at 20 ms, about 2 s; currentFragment can still be null on return,
        // and callers then fail on the cast or the instanceof check.
        for (int i = 0; i < 100 && activity.currentFragment == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void ordersOfTheUserAreListedAndACheckedOrderIsMarked() throws Exception {
        OrderHistoryActivity activity = openAs(1);
        OrderListFragment list = (OrderListFragment) activity.currentFragment;
        // A status event for order "701"; its row must end up selected.
        EventBus.getDefault().post(new PurchaseOrderStatus("701", PurchaseOrder.Status.DELIVERED));
        // Runs whatever the post queued on the main looper before the rows are inspected.
        shadowOf(Looper.getMainLooper()).idle();
        // Measures and lays out the recycler in a 1000 by 5000 box so its rows exist as child
        // views to inspect.
        list.recyclerView.measure(0, 0);
        list.recyclerView.layout(0, 0, 1000, 5000);

        View shown = null;
        for (int i = 0; i < list.recyclerView.getChildCount(); i++) {
            View row = list.recyclerView.getChildAt(i);
            // Only the row showing "Order #701" may be selected; every other row is asserted
            // unselected.
            if ("Order #701".contentEquals(((TextView) row.findViewById(R.id.order_number)).getText())) shown = row;
            else assertFalse(row.isSelected());
        }
        // If no row showed that text, shown is null here and the test fails.
        assertTrue(shown.isSelected());
    }

    @Test
    public void ordersThatArriveWhileTheScreenIsAwayShowWhenItComesBack() throws Exception {
        CoreApplication.getPreferences().edit().putLong("userId", 1L).commit();
        // The returned server's store is locked across setup, pause, stop and saveInstanceState.
        // The test relies on the backend taking that lock, so the orders only come back after the
        // screen has been stopped and its state saved.
        BackendServer backend = BackendServer.start();
        ActivityController<OrderHistoryActivity> controller = Robolectric.buildActivity(OrderHistoryActivity.class);
        synchronized (backend.store) {
            controller.setup().pause().stop().saveInstanceState(new Bundle());
        }
        OrderHistoryActivity activity = controller.get();
        // Polls up to about 2 s while the activity is stopped, waiting for the late result to set
        // a fragment.
        for (int i = 0; i < 100 && activity.currentFragment == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Restarting and resuming must bring the list fragment back in the resumed state, even
        // though it was set after the state was saved.
        controller.restart().resume();
        assertTrue(activity.currentFragment instanceof OrderListFragment);
        assertTrue(activity.currentFragment.isResumed());
    }

    @Test
    public void aUserWithoutOrdersSeesTheEmptyPage() throws Exception {
        // User 2 has no orders, so the empty-history fragment is the one chosen.
        assertTrue(openAs(2).currentFragment instanceof EmptyOrderHistoryFragment);
    }

    @Test
    public void theMarketMenuOpensOrderHistoryOnceTheUserHasOrders() {
        // The flag starts false for user 2, so the menu entry must be hidden.
        CoreApplication.getPreferences().edit().putBoolean("order_history_exists", false).putLong("userId", 2L).commit();
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = launcher.get();
        RoboMenu menu = new RoboMenu(main);
        // Builds the options menu straight into a fresh RoboMenu; no action bar is involved.
        main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertFalse(menu.findItem(R.id.order_history).isVisible());

        CoreApplication.getPreferences().edit().putBoolean("order_history_exists", true).commit();
        // A new menu is built after the flag changes, so the entry's visibility is read again.
        menu = new RoboMenu(main);
        main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertTrue(menu.findItem(R.id.order_history).isVisible());
        // Selecting the entry must start OrderHistoryActivity.
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.order_history));
        assertEquals(OrderHistoryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        launcher.pause().stop().destroy();
        // Removes the flag this test wrote.
        CoreApplication.getPreferences().edit().remove("order_history_exists").commit();
    }
}
