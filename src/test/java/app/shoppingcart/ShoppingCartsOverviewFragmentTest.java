/*
 * Tests how MainActivity's carts tab and CartManager's held carts follow the carts on a backend
 * server started once for the class. Before each test, the held carts are cleared and user id 9100
 * is written to preferences. Carts are created by posting an item through ApiProvider's API. They
 * reach CartManager either through updateLocal, through reload, or when MainActivity launches.
 * Tests that launch MainActivity take it through pause, stop and destroy at the end.
 */
package app.shoppingcart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.vivino.MainApplication;
import com.android.vivino.requestbodies.PostCartBody;
import com.android.vivino.restmanager.vivinomodels.CartBackend;
import com.soltator.android.R;
import com.android.vivino.MainApplication;
import com.soltator.android.activities.MainActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.api.ApiProvider;
import app.location.CartManager;
import backend.BackendServer;
import com.google.gson.JsonObject;

@RunWith(RobolectricTestRunner.class)
public class ShoppingCartsOverviewFragmentTest {

    /**
     * The third test calls BackendServer.start() again only to reach the same server's store.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    @Before
    public void noCarts() {
        // Clearing matters because several assertions count the held carts or look carts up by id.
        CartManager.carts.clear();
        MainApplication.getPreferences().edit().putLong("userId", 9100L).commit();
    }

    private static CartBackend addToCart(long priceId, long vintageId, int bottles) throws Exception {
        // Runs the call synchronously on the test thread and returns the parsed body. The null
        // passed to PostCartBody and the "us", null and "test" arguments go to the API unchanged.
        return ApiProvider.getApi().addItemToCart(new PostCartBody(priceId, null, vintageId, bottles), "us", null, "test").execute().body();
    }

    @Test
    public void cartsTabListsTheHeldCartsByMerchant() throws Exception {
        CartBackend cart = addToCart(9002, 1020, 2);
        CartManager.updateLocal(cart);
        com.soltator.android.CoreApplication.getPreferences().edit().putBoolean(app.usp.UspActivity.PREF_SEEN, true).commit();
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = launcher.get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // contentEquals compares the label string against the tab's CharSequence text, so only the
        // carts tab is selected.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (activity.getString(R.string.tab_carts).contentEquals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).select();
        }
        // Idling the main looper runs the tab switch and the fragment's binding before the views
        // are read.
        shadowOf(Looper.getMainLooper()).idle();

        // One held cart, from one merchant, gives the singular text "1 merchant".
        assertEquals("1 merchant", ((TextView) activity.findViewById(R.id.merchants_text_view)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.carts_recycler_view);
        // The RecyclerView only creates child rows after it is measured and laid out; without
        // this, getChildAt(0) returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        TextView merchant = list.getChildAt(0).findViewById(R.id.merchant_name);
        assertEquals(cart.merchant.getName(), merchant.getText().toString());
        // Stopped, so its feed tab leaves the shared event bus.
        launcher.pause().stop().destroy();
    }

    @Test
    public void reloadRefreshesHeldCartsAndDropsOnesTheBackendLost() throws Exception {
        CartBackend stale = addToCart(9000, 1000, 1);
        // Zeroing the local count makes a refreshed value visible: the loop below waits until it
        // is nonzero again.
        stale.total_bottle_count = 0;
        CartBackend lost = new CartBackend();
        // Id 987654 is never created on the backend, so reload has nothing to refresh it with.
        lost.id = 987654;
        CartManager.updateLocal(stale);
        CartManager.updateLocal(lost);

        CartManager.reload();
        // Reload works asynchronously: this polls up to 100 times, 20 ms apart, idling the main
        // looper each time. It stops once only one cart is held and the stale cart's bottle count
        // is no longer 0.
        for (int i = 0; i < 100 && (CartManager.count() > 1 || CartManager.getCart(stale.id).total_bottle_count == 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertNull(CartManager.getCart(lost.id));
        // The expected count comes from a fresh backend fetch, so the held cart must equal the
        // backend's copy.
        assertEquals(ApiProvider.getApi().getCart(stale.id).execute().body().total_bottle_count, CartManager.getCart(stale.id).total_bottle_count);
    }

    @Test
    public void theLauncherHoldsTheSignedInUsersOpenCartsButNotOrderedOnes() throws Exception {
        // User 1 owns both the open cart added below and the ordered cart stored directly.
        MainApplication.getPreferences().edit().putLong("userId", 1L).commit();
        CartBackend open = addToCart(9002, 1020, 1);
        JsonObject ordered = new JsonObject();
        ordered.addProperty("user_id", 1L);
        ordered.addProperty("merchant_id", 500L);
        // A purchase_order_id marks this cart as ordered. It is written straight into the backend
        // store, which returns the stored object with its assigned id.
        ordered.addProperty("purchase_order_id", 1L);
        ordered.add("items", new com.google.gson.JsonArray());
        long orderedId = BackendServer.start().store.put("carts", ordered).get("id").getAsLong();

        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
        // Nothing is put into CartManager here; only launching MainActivity can load the open
        // cart, so this waits for it to appear.
        for (int i = 0; i < 100 && CartManager.getCart(open.id) == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(open.total_bottle_count, CartManager.getCart(open.id).total_bottle_count);
        assertNull(CartManager.getCart(orderedId));
        launcher.pause().stop().destroy();
        MainApplication.getPreferences().edit().putLong("userId", 0L).commit();
    }
}
