/*
 * Robolectric tests open ShoppingCartActivity on a cart created through the real API against
 * BackendServer, then change quantity, toggle the ice pack, clear the cart, and drop the cart
 * locally. openCart must run first in each test: it creates the cart, stores it in CartManager,
 * starts the screen, waits for at least 3 rows and lays out the list so row() can find them. Each
 * change is then checked in two places: the local cart through CartManager and the backend through
 * ApiProvider. waitFor bridges the asynchronous updates between them.
 */
package app.shoppingcart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vivino.requestbodies.PostCartBody;
import com.android.vivino.restmanager.vivinomodels.CartBackend;
import com.android.vivino.restmanager.vivinomodels.CartItemBackend;
import com.soltator.android.R;
import com.squareup.picasso.PicassoProvider;
import com.soltator.android.marketsection.activities.ShoppingCartActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import app.api.ApiProvider;
import app.jobs.events.CartChangedEvent;
import app.location.CartManager;
import app.location.VintageHelper;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ShoppingCartFragmentTest {

    private ShoppingCartActivity activity;
    private ShoppingCartFragment fragment;

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    @Before
    public void noCarts() {
        // Robolectric starts no content provider by itself: the one Picasso takes its context from.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Starts each test with no cached carts, so only the cart openCart stores is known
        // locally.
        CartManager.carts.clear();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 1500 times at 20 ms, about 30 s, idling the main looper, then fails if the
        // condition still does not hold.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Opens the cart of merchant 500 holding one bottle of price 9000, as the overview does. */
    private CartBackend openCart() throws Exception {
        // Creates the cart on the backend with arguments 9000, null, 1000 and 1. The tests below
        // look up 9000 as the price id when counting bottles.
        CartBackend cart = ApiProvider.getApi().addItemToCart(new PostCartBody(9000, null, 1000, 1), "us", null, "test").execute().body();
        // Stored locally before the activity starts, so the screen finds the cart by the id passed
        // in the intent.
        CartManager.updateLocal(cart);
        activity = Robolectric.buildActivity(ShoppingCartActivity.class,
                new Intent().putExtra(ShoppingCartActivity.ARG_SHOPPING_CART_ID, cart.id)).setup().get();
        fragment = (ShoppingCartFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        waitFor(() -> fragment.mainAdapter.getItemCount() >= 3);
        // measure(0, 0) passes UNSPECIFIED specs. The layout at 1000×5000 then attaches the rows
        // that row() searches.
        fragment.recyclerView.measure(0, 0);
        fragment.recyclerView.layout(0, 0, 1000, 5000);
        return cart;
    }

    /**
     * Returns the whole row containing the id, not the view itself, which is why callers call
     * findViewById again on the result.
     */
    private View row(int id) {
        RecyclerView list = fragment.recyclerView;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(id) != null) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * Sums bottle_count over every line with this price id. For example, lines of 1 and 3 bottles
     * at price 9000 give 4, and a cart with no such line gives 0.
     */
    private static int bottlesOf(CartBackend cart, long priceId) {
        int bottles = 0;
        for (CartItemBackend item : cart.items) {
            if (item.price.id == priceId) bottles += item.bottle_count;
        }
        return bottles;
    }

    @Test
    public void cartScreenShowsItsWinesAndAPickedQuantityIsSetOnTheBackend() throws Exception {
        CartBackend cart = openCart();
        CartItemBackend item = cart.items.get(0);
        assertEquals(VintageHelper.getBackendDisplayName(item.vintage), ((TextView) row(R.id.wine_name).findViewById(R.id.wine_name)).getText().toString());

        // The cart starts with 1 bottle. Picking 4 must leave 4 bottles locally and on the
        // backend, not 5, so the quantity is set rather than added.
        activity.onAddToCart(item, item.price, 4);
        waitFor(() -> bottlesOf(CartManager.getCart(cart.id), 9000) == 4);
        assertEquals(4, bottlesOf(ApiProvider.getApi().getCart(cart.id).execute().body(), 9000));
        assertEquals(View.VISIBLE, fragment.checkoutView.getVisibility());
    }

    @Test
    public void iceSwitchAsksTheBackendForAnIcePack() throws Exception {
        CartBackend cart = openCart();
        // Reads the state before the click, so the test passes whichever way the fixture sets the
        // ice pack, as long as the click flips it on both sides.
        boolean before = cart.ice_pack;
        ((SwitchCompat) row(R.id.ice_pack_switch_compat).findViewById(R.id.ice_pack_switch_compat)).performClick();
        waitFor(() -> CartManager.getCart(cart.id).ice_pack != before);
        assertEquals(!before, ApiProvider.getApi().getCart(cart.id).execute().body().ice_pack);
    }

    @Test
    public void clearingTheCartDeletesItAndClosesTheScreen() throws Exception {
        CartBackend cart = openCart();
        // Clearing asks for confirmation first. After the positive button, the local cart is gone,
        // the backend answers 404 and the activity finishes.
        fragment.confirmClearCart();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> CartManager.getCart(cart.id) == null);
        assertEquals(404, ApiProvider.getApi().getCart(cart.id).execute().code());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCartDroppedWhileTheScreenWasAwayClosesItOnResume() throws Exception {
        openCart();
        // The cart is dropped between onPause and onResume, and the resume alone must finish the
        // screen.
        fragment.onPause();
        CartManager.carts.clear();
        fragment.onResume();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCartDroppedByAReloadClosesTheScreen() throws Exception {
        openCart();
        CartManager.carts.clear();
        EventBus.getDefault().post(new CartChangedEvent());
        // Asserted right after post with no looper idle, so the test expects the event to be
        // handled during post itself.
        assertTrue(activity.isFinishing());
    }
}
