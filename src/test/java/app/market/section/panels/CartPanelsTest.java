/*
 * Runs the cart screen against a local BackendServer that is started once for the whole class. A
 * test can stock extra vintages and prices in the server's store, opens a cart of merchant 500
 * through the API, and reads the panels ShoppingCartFragment puts in its main adapter. The upsell
 * bands fill asynchronously, so waitFor pumps the main looper until every band reports visible.
 * Each activity started and each record stocked is tracked and undone in tearDown, because the
 * server's store outlives each test. The storefront tests follow the browse links and check the
 * Intent they start and, in one case, the storefront it opens.
 */
package app.market.section.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.soltator.databasemanager.vivinomodels.UserWineStyle;
import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.android.soltator.databasemanager.vivinomodels.WineStyle;
import com.android.vivino.MainApplication;
import com.android.vivino.activities.StorefrontActivity;
import com.android.vivino.requestbodies.PostCartBody;
import com.android.vivino.restmanager.vivinomodels.CartBackend;
import com.google.gson.JsonObject;
import com.soltator.android.R;
import com.soltator.android.marketsection.activities.ShoppingCartActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.api.ApiProvider;
import app.db.DatabaseHelper;
import app.location.CartManager;
import app.market.sections.AbstractBand;
import app.shoppingcart.ShoppingCartFragment;
import backend.BackendServer;
import h.x.a.b;

/** The merchant panels of a cart screen (upsell bands, storefront), shown as the cart screen adds them. */
@RunWith(RobolectricTestRunner.class)
public class CartPanelsTest {
    /**
     * Started once per class, so its store keeps whatever earlier tests put there unless tearDown
     * removes it.
     */
    static BackendServer backend;
    /**
     * Pairs of price id then vintage id stocked by the current test, removed in tearDown.
     */
    final List<long[]> added = new ArrayList<>();
    /**
     * Activities set up by the current test, taken down in tearDown so none keeps running into the
     * next test.
     */
    final List<ActivityController<?>> started = new ArrayList<>();
    ShoppingCartFragment fragment;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendServer.start();
    }

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        // CartManager.carts is static and would otherwise carry carts over from an earlier test.
        CartManager.carts.clear();
    }

    @After
    public void tearDown() {
        // Steps each activity through pause, stop and destroy, in lifecycle order.
        for (ActivityController<?> controller : started) controller.pause().stop().destroy();
        for (long[] ids : added) {
            backend.store.remove("prices", ids[0]);
            backend.store.remove("vintages", ids[1]);
        }
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 1500 rounds of 20 ms, about 30 seconds, idling the main looper each round. The
        // final assertTrue fails the test if the condition never held.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The backend sells {@code count} more vintages of a wine at merchant 500 (ids from {@code firstId}), as a store does. */
    void stockMerchant(int firstId, long wineId, int count) {
        for (int n = 0; n < count; n++) {
            // i is the offset from 1100: firstId 1200 gives i = 100 + n, so vintage ids from 1200,
            // price ids from 9200 and years from 2100.
            int i = firstId - 1100 + n;
            JsonObject vintage = new JsonObject();
            vintage.addProperty("id", 1100 + i);
            vintage.addProperty("wine_id", wineId);
            vintage.addProperty("year", String.valueOf(2000 + i));
            vintage.addProperty("name", "Reserva Tinto " + (2000 + i));
            backend.store.put("vintages", vintage);
            JsonObject price = new JsonObject();
            price.addProperty("id", 9100 + i);
            price.addProperty("vintage_id", 1100 + i);
            price.addProperty("merchant_id", 500);
            // Amounts rise by one per vintage, starting at 20.
            price.addProperty("amount", 20 + n);
            price.addProperty("currency", "USD");
            price.addProperty("type", "vc");
            backend.store.put("prices", price);
            added.add(new long[]{9100 + i, 1100 + i});
        }
    }

    /** Opens the cart of merchant 500 holding vintage 1000, as the carts overview does. */
    CartBackend openCart() throws Exception {
        // Adds one item through the API synchronously, then stores the returned cart locally
        // before the cart activity opens on its id.
        CartBackend cart = ApiProvider.getApi().addItemToCart(new PostCartBody(9000, null, 1000, 1), "us", null, "test").execute().body();
        CartManager.updateLocal(cart);
        ActivityController<ShoppingCartActivity> controller = Robolectric.buildActivity(ShoppingCartActivity.class,
                new Intent().putExtra(ShoppingCartActivity.ARG_SHOPPING_CART_ID, cart.id)).setup();
        started.add(controller);
        // The fragment is read from R.id.fragment_container of the started activity.
        fragment = (ShoppingCartFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return cart;
    }

    @SuppressWarnings("unchecked")
    <T> T band(Class<T> type) {
        // Returns the first entry of fragment.mainAdapter.a_4 that is an instance of type, or null
        // when there is none.
        for (b binder : fragment.mainAdapter.a_4) {
            if (type.isInstance(binder)) return (T) binder;
        }
        return null;
    }

    /** The user (7) likes style 1: five ratings averaging 4.2. */
    static void likeStyleOne() {
        // Stored as userId in preferences, matching the user_id of the style rating inserted
        // below.
        MainApplication.getPreferences().edit().putLong("userId", 7L).commit();
        WineStyle style = new WineStyle();
        style.id = 1L;
        style.name = "Rioja Red";
        DatabaseHelper.getWineStyleDao().insertOrReplace(style);
        UserWineStyle liked = new UserWineStyle();
        liked.user_id = 7L;
        liked.style_id = 1L;
        liked.ratings_count = 5;
        liked.ratings_average = 4.2f;
        DatabaseHelper.getUserWineStyleDao().insert(liked);
    }

    static List<Long> idsOf(AbstractBand band) {
        List<Long> ids = new ArrayList<>();
        // Reads the ids of the vintages held by the band's adapter, in the adapter's order.
        for (Vintage vintage : band.adapter.getVintages()) ids.add(vintage.getId());
        return ids;
    }

    @Test
    public void upsellBandsShowTheMerchantsWinesLessTheOnesInTheCart() throws Exception {
        // Stocks vintages 1100 to 1103 of wine 10 and 1200 to 1205 of wine 12.
        stockMerchant(1100, 10, 4);
        stockMerchant(1200, 12, 6);
        likeStyleOne();
        openCart();
        SimilarWinesBand topPicks = band(SimilarWinesBand.class);
        OnSaleBand onSale = band(OnSaleBand.class);
        BestYouLikeSection youLike = band(BestYouLikeSection.class);
        BestRedsSection reds = band(BestRedsSection.class);
        BestWhitesSection whites = band(BestWhitesSection.class);
        waitFor(() -> topPicks.visible && onSale.visible && youLike.visible && reds.visible && whites.visible);

        // Merchant 500 sells reds 1000, 1001 (style 1), 1010 (style 2), 1100-1103 (style 1) and
        // whites 1200-1205 (style 3); 1000 is in the cart.
        assertEquals(Arrays.asList(1001L, 1100L, 1101L, 1102L, 1103L), sorted(idsOf(topPicks)));
        // 13 vintages are on offer (1000, 1001, 1010, 1100 to 1103, 1200 to 1205); leaving out
        // 1000, which is in the cart, gives 12.
        assertEquals(12, idsOf(onSale).size());
        assertFalse(idsOf(onSale).contains(1000L));
        // Same set as the top picks: the style 1 reds not in the cart.
        assertEquals(Arrays.asList(1001L, 1100L, 1101L, 1102L, 1103L), sorted(idsOf(youLike)));
        // The reds include 1010 of style 2, so this band is not limited to the liked style.
        assertEquals(Arrays.asList(1001L, 1010L, 1100L, 1101L, 1102L, 1103L), sorted(idsOf(reds)));
        assertEquals(Arrays.asList(1200L, 1201L, 1202L, 1203L, 1204L, 1205L), sorted(idsOf(whites)));

        RecyclerView list = fragment.recyclerView;
        // RecyclerView binds only rows it has laid out, so the list is laid out 1000 by 10000
        // before rows are looked up by position.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 10000);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(fragment.mainAdapter.a(onSale, 0));
        // The row's title and its inner list of 12 show that the band's vintages reach the screen.
        assertEquals("On sale right now", ((TextView) row.itemView.findViewById(R.id.similar_wine_title)).getText().toString());
        assertEquals(12, ((RecyclerView) row.itemView.findViewById(R.id.similar_wines)).getAdapter().getItemCount());
        row = list.findViewHolderForAdapterPosition(fragment.mainAdapter.a(reds, 0));
        assertEquals("Best reds for you", ((TextView) row.itemView.findViewById(R.id.heading)).getText().toString());
    }

    static List<Long> sorted(List<Long> ids) {
        // Sorts in place and returns the same list, so the assertions ignore the order the bands
        // use.
        Collections.sort(ids);
        return ids;
    }

    @Test
    public void browseMerchantOpensTheStorefrontHeadedByTheCartsMerchant() throws Exception {
        openCart();
        // The click starts StorefrontActivity; the Intent is read back from the activity's shadow.
        fragment.browseMerchantView.performClick();
        Intent intent = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(StorefrontActivity.class.getName(), intent.getComponent().getClassName());

        // The same Intent is then used to set up the storefront itself.
        ActivityController<StorefrontActivity> controller = Robolectric.buildActivity(StorefrontActivity.class, intent).setup();
        started.add(controller);
        // The RecyclerView is taken as the first child of the storefront's content view.
        RecyclerView list = (RecyclerView) ((android.view.ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // The first row shows the merchant's name and country as the backend serves them.
        assertEquals("Cellar One", ((TextView) list.getChildAt(0).findViewById(R.id.merchant_name)).getText().toString());
        assertEquals("United States", ((TextView) list.getChildAt(0).findViewById(R.id.location_text)).getText().toString());
    }

    @Test
    public void browseMoreSectionOpensTheStorefrontOfTheCartItHolds() throws Exception {
        CartBackend cart = openCart();
        // The section is built directly with the cart returned by openCart instead of being taken
        // from the fragment's adapter.
        BrowseMoreFromMerchantSection section = new BrowseMoreFromMerchantSection(new h.x.a.d_2(), fragment.getActivity(), cart);
        RecyclerView.ViewHolder holder = section.createViewHolder(new android.widget.FrameLayout(fragment.getActivity()));
        section.bindViewHolder(holder, 0);
        holder.itemView.findViewById(R.id.browse_more_from_this_merchant).performClick();
        Intent intent = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(StorefrontActivity.class.getName(), intent.getComponent().getClassName());
        // The merchant_id extra is 500, the merchant of the cart the section holds.
        assertEquals(500L, intent.getLongExtra("merchant_id", 0));
    }
}
