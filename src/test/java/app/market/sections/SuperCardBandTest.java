/*
 * Robolectric tests drive the super-card band of a BandsAdapter against a local BackendServer,
 * switching it on and off through the realtime-database value at
 * "feature_flip_config/market_supercards". Each test gets a fresh FragmentActivity and
 * StableIdListAdapter from setUp, adds the band, loads it, then alternates short sleeps with
 * main-looper idles until the background results land. numberOne finds the NUMBER_ONE_WINE card
 * that the loading, rendering and cart tests check. The rendering tests bind a card holder by hand
 * and click its views to reach the wine dialog or the cart flow. tearDown writes the flag back to
 * 0, so no test starts with cards already on.
 */
package app.market.sections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vivino.MainApplication;
import com.android.vivino.restmanager.vivinomodels.CartBackend;
import com.android.vivino.restmanager.vivinomodels.CartItemBackend;
import com.android.vivino.restmanager.vivinomodels.VintageBackend;
import com.android.soltator.databasemanager.othermodels.RankingItem;
import com.android.soltator.databasemanager.vivinomodels.VintageRanking;
import com.google.firebase.database.FirebaseDatabase;
import com.soltator.android.R;
import com.soltator.android.marketsection.activities.AddedToCartActivity;
import com.soltator.android.models.CardType;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.location.CartManager;
import app.vintage.band.adapter.StableIdListAdapter;
import backend.BackendServer;

/** The "today" super cards: the backend's cards with their price, a friend's review, and a tap that opens the wine. */
@RunWith(RobolectricTestRunner.class)
public class SuperCardBandTest {
    /**
     * Rebuilt in setUp for every test, so no band, adapter or activity carries over from an
     * earlier test.
     */
    ActivityController<FragmentActivity> controller;
    FragmentActivity activity;
    StableIdListAdapter adapter;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Started once for the whole class; every load in these tests goes to this backend.
        BackendServer.start();
    }

    @Before
    public void setUp() {
        // Written with commit() before the activity is built, so code that reads preferences
        // during setup already sees user 1 in the us/ny market.
        MainApplication.getPreferences().edit().putLong("userId", 1L).putString("pref_key_country", "us").putString("pref_key_state", "ny").commit();
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = controller.get();
        adapter = new StableIdListAdapter();
    }

    @After
    public void tearDown() {
        // Resets the flag even when a test fails halfway, so a test that expects "off" cannot
        // inherit the value 1 from the one before it.
        FirebaseDatabase.getInstance(null, null).getReference("feature_flip_config/market_supercards").setValue(0L);
        controller.pause().stop().destroy();
    }

    /**
     * Returns the first card of type NUMBER_ONE_WINE, or null if there is none yet. The loop walks
     * a copy of band.cards because the list may still be filling while the tests poll this method.
     */
    static BandsAdapter.SuperCardItem numberOne(BandsAdapter band) {
        for (BandsAdapter.SuperCardItem item : new java.util.ArrayList<>(band.cards)) {
            if (item.cardType == CardType.NUMBER_ONE_WINE) return item;
        }
        return null;
    }

    @Test
    public void superCardsShowTheNumberOneWineWithItsReviewAndOpenIt() throws Exception {
        BandsAdapter band = new BandsAdapter(adapter, activity, activity.getSupportFragmentManager());
        adapter.addItem(band);
        // Off in the realtime database: no cards.
        FirebaseDatabase.getInstance(null, null).getReference("feature_flip_config/market_supercards").setValue(0L);
        // With the flag at 0 the load ends in the error state instead of success.
        SmallBandsTest.Result off = SmallBandsTest.load(band);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(off.error);

        FirebaseDatabase.getInstance(null, null).getReference("feature_flip_config/market_supercards").setValue(1L);
        SmallBandsTest.Result result = SmallBandsTest.load(band);
        // Polls at most 100 times at 50 ms each, about 5 s in all. It stops as soon as the load
        // succeeded, a number-one card exists and its friend review has arrived. All three are
        // needed because the review comes in after the cards themselves.
        for (int i = 0; i < 100 && (!result.success || numberOne(band) == null || !band.reviewsByCard.containsKey(numberOne(band))); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(result.success);
        BandsAdapter.SuperCardItem top = numberOne(band);
        // The backend fixture's number-one wine is vintage 1000, and its review note is the string
        // checked on the next line.
        assertEquals(Long.valueOf(1000L), top.vintage.getId());
        assertEquals("Ripe cherry, long finish", band.reviewsByCard.get(top).getNote());

        // Renders the band's row. The card holder is then created and bound directly at the top
        // card's index, rather than looked up among laid-out children of the inner list.
        band.show2();
        View row = SmallBandsTest.row(adapter, activity, 0);
        RecyclerView cards = row.findViewById(R.id.recycler_view);
        RecyclerView.ViewHolder card = cards.getAdapter().onCreateViewHolder(new FrameLayout(activity), 0);
        cards.getAdapter().onBindViewHolder(card, band.cards.indexOf(top));
        assertEquals(activity.getString(R.string.supercard_headline_number_one_wine), ((TextView) card.itemView.findViewById(R.id.headline)).getText().toString());
        assertEquals("Ripe cherry, long finish", ((TextView) card.itemView.findViewById(R.id.review)).getText().toString());
        // A visible buy button shows that the card carries a price to buy at.
        assertEquals(View.VISIBLE, card.itemView.findViewById(R.id.buy_button_container).getVisibility());

        // Tapping the card's info area opens a dialog whose title starts with the wine's name.
        card.itemView.findViewById(R.id.card_info).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertTrue(title.getText().toString().startsWith("Reserva Tinto"));
    }

    @Test
    public void aFlagHeardTwiceInARowGivesEachCardOnce() throws Exception {
        BandsAdapter band = new BandsAdapter(adapter, activity, activity.getSupportFragmentManager());
        adapter.addItem(band);
        FirebaseDatabase.getInstance(null, null).getReference("feature_flip_config/market_supercards").setValue(1L);
        SmallBandsTest.Result result = new SmallBandsTest.Result();
        // Calls load2 directly with a fresh Result instead of SmallBandsTest.load, so the second
        // flag write below happens while the first load is still running.
        band.load2(result);
        // The value is heard again (as a cached value and then the server's) before the first worker is done.
        FirebaseDatabase.getInstance(null, null).getReference("feature_flip_config/market_supercards").setValue(1L);
        // Gives both possible workers about 3 s (60 × 50 ms) to finish before the cards are
        // counted.
        for (int i = 0; i < 60; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(result.success);
        java.util.Set<String> shown = new java.util.HashSet<>();
        for (BandsAdapter.SuperCardItem item : band.cards) {
            // HashSet.add returns false on a repeat, so a card type and vintage pair added twice
            // fails here. The fixture yields exactly 2 distinct cards.
            assertTrue(shown.add(item.cardType + " " + item.vintage.getId()));
        }
        assertEquals(2, shown.size());
    }

    @Test
    public void aCanceledBandNoLongerHearsTheFlag() throws Exception {
        BandsAdapter band = new BandsAdapter(adapter, activity, activity.getSupportFragmentManager());
        adapter.addItem(band);
        FirebaseDatabase.getInstance(null, null).getReference("feature_flip_config/market_supercards").setValue(0L);
        assertTrue(SmallBandsTest.load(band).error);
        // The band is canceled after a load that saw the flag off. Turning the flag on afterwards
        // must not fill the band, which is checked after about 2 s of polling.
        band.cancel();

        FirebaseDatabase.getInstance(null, null).getReference("feature_flip_config/market_supercards").setValue(1L);
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(band.cards.isEmpty());
    }

    @Test
    public void aRankingWithNoTotalOrNoWineryNameGivesNoHighlight() {
        BandsAdapter band = new BandsAdapter(adapter, activity, activity.getSupportFragmentManager());
        VintageBackend vintage = new VintageBackend();
        vintage.ranking = new VintageRanking();
        // The global ranking item is left empty, and only the winery ranking has rank 3 of 100.
        // The vintage has no wine set yet, so setRankingHighlight leaves subtitle null.
        vintage.ranking.global = new RankingItem();
        vintage.ranking.winery = new RankingItem();
        vintage.ranking.winery.rank = 3;
        vintage.ranking.winery.total = 100;
        BandsAdapter.SuperCardItem item = new BandsAdapter.SuperCardItem();
        band.setRankingHighlight(vintage, item);
        assertNull(item.subtitle);

        // A region with a name but no country names the region.
        vintage.wine = new com.android.vivino.restmanager.vivinomodels.WineBackend();
        vintage.wine.region = new com.android.vivino.restmanager.vivinomodels.RegionBackend();
        vintage.wine.region.setName("Douro");
        // The region ranking reuses the winery item, so the expected highlight is the top-rated
        // string formatted with rank 3 and the region name "Douro".
        vintage.ranking.region = vintage.ranking.winery;
        band.setRankingHighlight(vintage, item);
        assertEquals(activity.getString(R.string.highlights_top_rated, 3, "Douro"), item.subtitle);
    }

    @Test
    public void aSuperCardsBuyButtonPutsTheWineInTheCartAtTheCardsCheckoutPrice() throws Exception {
        // Clears cached carts so the cart read back later is the one this buy tap creates.
        CartManager.carts.clear();
        BandsAdapter band = new BandsAdapter(adapter, activity, activity.getSupportFragmentManager());
        adapter.addItem(band);
        FirebaseDatabase.getInstance(null, null).getReference("feature_flip_config/market_supercards").setValue(1L);
        SmallBandsTest.Result result = SmallBandsTest.load(band);
        // Waits only for the cards, not the review, because this test checks the buy path alone.
        for (int i = 0; i < 100 && (!result.success || numberOne(band) == null); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        BandsAdapter.SuperCardItem top = numberOne(band);
        band.show2();
        RecyclerView cards = SmallBandsTest.row(adapter, activity, 0).findViewById(R.id.recycler_view);
        RecyclerView.ViewHolder card = cards.getAdapter().onCreateViewHolder(new FrameLayout(activity), 0);
        cards.getAdapter().onBindViewHolder(card, band.cards.indexOf(top));

        // The buy button opens a dialog, and its positive button confirms the purchase. The test
        // then polls up to about 5 s for the next activity start.
        card.itemView.findViewById(R.id.buy_button_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 100 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent added = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddedToCartActivity.class.getName(), added.getComponent().getClassName());
        CartBackend cart = CartManager.getCart(added.getLongExtra(AddedToCartActivity.ARG_SHOPPING_CART_ID, 0));
        boolean atCardPrice = false;
        for (CartItemBackend item : cart.items) {
            // The |= across all items passes if any cart line has vintage 1000 at the card's
            // checkout price id, whatever other lines the cart holds.
            atCardPrice |= item.vintage.getId() == 1000L && item.price.id == top.metadata.checkout_price.id;
        }
        assertTrue(atCardPrice);
    }
}
