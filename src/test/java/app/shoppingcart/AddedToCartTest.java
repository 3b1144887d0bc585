/*
 * An end-to-end Robolectric test of the buy path runs from a search result to the added-to-cart
 * panel against a shared BackendServer. As user 1, the test posts an IntId on the EventBus to
 * MainActivity and replays the activity intent it starts into ExploreResultsActivity. It then taps
 * a card's buy button, picks 2 bottles and confirms, and follows the resulting AddedToCartActivity
 * intent. In that panel it checks the rows, hides and shows the wine rows, opens checkout and
 * removes the wine. Helpers lay out RecyclerViews at a fixed size so their rows exist as children,
 * and find views by id or class among them. Every ActivityController is recorded in started so
 * close() can destroy it.
 */
package app.shoppingcart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.soltator.databasemanager.vivinomodels.WineStyle;
import com.android.vivino.MainApplication;
import com.android.vivino.activities.ExploreResultsActivity;
import com.android.vivino.restmanager.vivinomodels.CartBackend;
import com.android.vivino.restmanager.vivinomodels.CartItemBackend;
import com.google.gson.JsonObject;
import com.soltator.android.R;
import com.soltator.android.activities.MainActivity;
import com.soltator.android.marketsection.activities.AddedToCartActivity;
import com.squareup.picasso.PicassoProvider;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.db.DatabaseHelper;
import app.filter.ui.QuantityPickerDialog;
import app.location.CartManager;
import app.model.ids.IntId;
import app.vintage.band.adapter.SearchResultsAdapter;
import backend.BackendServer;

/** A buy button's quantity picker puts the wine in the user's cart and opens the added-to-cart panel. */
@RunWith(RobolectricTestRunner.class)
public class AddedToCartTest {
    /**
     * Kept static so setUp can clear user 1's carts from the same backend store that the test
     * later reads.
     */
    static BackendServer backend;
    final List<ActivityController<?>> started = new ArrayList<>();

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendServer.start();
    }

    @Before
    public void setUp() {
        // Robolectric starts no content providers on its own, and Picasso's provider must exist
        // before any screen loads images.
        Robolectric.setupContentProvider(PicassoProvider.class);
        MainApplication.getPreferences().edit().putString("pref_key_country", "us").putLong("userId", 0L).commit();
        CartManager.carts.clear();
        // Deletes every backend cart of user 1, so the buy tap creates a fresh cart whose only
        // line is the wine added here.
        for (JsonObject cart : backend.store.where("carts", c -> c.get("user_id").getAsLong() == 1L)) {
            backend.store.remove("carts", cart.get("id").getAsLong());
        }
        // Stores wine style 2 in the local database before any screen is built.
        WineStyle style = new WineStyle();
        style.setId(2L);
        style.setName("Bordeaux Red");
        DatabaseHelper.getWineStyleDao().insertOrReplace(style);
    }

    @After
    public void close() {
        for (ActivityController<?> controller : started) controller.pause().stop().destroy();
        // Puts the user id back to 0, since the test itself switches to user 1.
        MainApplication.getPreferences().edit().putLong("userId", 0L).commit();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 1500 times at 20 ms, about 30 s, idling the main looper each round. The
        // final assertion fails the test if the condition never held.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static RecyclerView layOut(RecyclerView list) {
        // Measures with EXACTLY 1080×6000 and lays out at that size, so the RecyclerView attaches
        // enough rows as children for the id lookups below.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list;
    }

    /**
     * Depth-first search through the view tree that returns the first view of the given class, or
     * null if there is none. A child that matches is returned before its own subtree is searched.
     */
    static <T extends View> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) return type.cast(child);
            if (child instanceof ViewGroup && find((ViewGroup) child, type) != null) return find((ViewGroup) child, type);
        }
        return null;
    }

    /**
     * Returns the text of the first laid-out row that holds a view with this id, or null when no
     * attached row has one. Rows that are not attached are not searched.
     */
    static String text(RecyclerView list, int id) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(id);
            if (view != null) return view.getText().toString();
        }
        return null;
    }

    static View view(RecyclerView list, int id) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(id) != null) return list.getChildAt(i).findViewById(id);
        }
        return null;
    }

    @Test
    public void aSearchResultsBuyButtonPutsTheWineInTheCartAndTheAddedToCartPanelShowsIt() throws Exception {
        // User 1 is set before MainActivity is built, so the screens below act for that user.
        MainApplication.getPreferences().edit().putLong("userId", 1L).commit();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(main);
        // The test relies on this post making MainActivity start an activity. That intent is taken
        // from the shadow and used to build ExploreResultsActivity.
        EventBus.getDefault().post(new IntId(1));
        ActivityController<ExploreResultsActivity> search = Robolectric.buildActivity(ExploreResultsActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup();
        started.add(search);
        ExploreResultsActivity results = search.get();
        // Waits until the results adapter is no longer loading, so position 1 is bound once the
        // list is laid out.
        waitFor(() -> !results.adapter.loadingMore);
        SearchResultsAdapter.VintageViewHolder card = (SearchResultsAdapter.VintageViewHolder)
                layOut(results.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(1);

        // Two bottles picked.
        card.buyButtonContainer.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Sets the dialog's NumberPicker to 2 before confirming. The intent extra and the cart's
        // total_bottle_count are then both expected to read 2.
        find((ViewGroup) picker.getWindow().getDecorView(), NumberPicker.class).setValue(2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(results).peekNextStartedActivity() != null);
        Intent added = shadowOf(results).getNextStartedActivity();
        assertEquals(AddedToCartActivity.class.getName(), added.getComponent().getClassName());
        assertEquals(2, added.getIntExtra(AddedToCartActivity.ARG_BOTTLE_ADDED_TO_CART, 0));
        CartBackend cart = CartManager.getCart(added.getLongExtra(AddedToCartActivity.ARG_SHOPPING_CART_ID, 0));
        assertNotNull(cart);
        assertEquals(2, cart.total_bottle_count);
        assertEquals(1000L, (long) cart.items.get(0).vintage.getId());

        // The panel: bottles added, merchant, the wine, and the buttons.
        ActivityController<AddedToCartActivity> screen = Robolectric.buildActivity(AddedToCartActivity.class, added).setup();
        started.add(screen);
        AddedToCartFragment panel = (AddedToCartFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Three rows with the wines shown: the checks below find the bottle count, merchant name
        // and wine name among them.
        waitFor(() -> panel.mainAdapter.getItemCount() == 3);
        RecyclerView list = layOut(panel.recyclerView);
        assertEquals("2 bottles added to your cart", text(list, R.id.bottles_added_to_cart));
        assertEquals(cart.merchant.getName(), text(list, R.id.merchant_name));
        assertEquals(View.GONE, view(list, R.id.show_all_carts).getVisibility());
        assertEquals("Reserva Tinto 2015", text(list, R.id.wine_name).trim());

        // Hiding the wines drops the item count from 3 to 2 and relabels the toggle to show_wines.
        // A second click brings it back to 3.
        view(list, R.id.show_hide_wines).performClick();
        assertEquals(2, panel.mainAdapter.getItemCount());
        // The list is laid out again so the text is read from rows rebound after the toggle.
        assertEquals(screen.get().getString(R.string.show_wines), text(layOut(list), R.id.show_hide_wines));
        view(list, R.id.show_hide_wines).performClick();
        assertEquals(3, panel.mainAdapter.getItemCount());

        view(layOut(list), R.id.checkout).performClick();
        Intent checkout = shadowOf(screen.get()).getNextStartedActivity();
        // Checkout opens the checkout screen with the cart's id as its ARG_SHOPPING_CART_ID extra.
        assertEquals("com.soltator.checkout.CheckPrefilDataActivity", checkout.getComponent().getClassName());
        assertEquals(cart.id, checkout.getLongExtra("ARG_SHOPPING_CART_ID", 0));

        // Removing the wine takes its line out of the cart.
        view(layOut(list), R.id.action).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> CartManager.getCart(cart.id).items.isEmpty());
        assertEquals(0, backend.store.get("carts", cart.id).getAsJsonArray("items").size());
    }
}
