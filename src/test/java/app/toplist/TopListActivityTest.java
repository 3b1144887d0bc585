/*
 * Robolectric tests that drive TopListActivity against a backend stub started once for the class.
 * Most tests open list 90 through open(), which builds the activity, polls until its adapter
 * exists and then lays the RecyclerView out by hand so that card holders exist. Preferences select
 * user 1 before each test, and close() tears the activity down before resetting that user. Checks
 * on the wishlist and on likes read both the backend store and the local DAOs, waiting with
 * waitFor because both change asynchronously. Some tests edit a loaded item and call
 * onBindViewHolder directly to reach binding cases that the stub data does not produce.
 */
package app.toplist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import android.widget.TextView;

import com.android.soltator.databasemanager.vivinomodels.UserVintage;
import com.android.soltator.databasemanager.vivinomodels.UserVintageDao;
import com.android.vivino.MainApplication;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.BooleanSupplier;

import app.db.DatabaseHelper;
import app.filter.ui.QuantityPickerDialog;
import app.location.FeedSource;
import backend.BackendServer;
import soltator.web.app.R;

/** The top list screen: ranked cards from the backend, the user's cellar counts, wishlist toggle, card taps, promo hint. */
@RunWith(RobolectricTestRunner.class)
public class TopListActivityTest {
    /**
     * Shared by every test in the class; the tests query its store to see what the activity sent.
     */
    static BackendServer backend;
    /**
     * Set by open() or by a test that builds its own activity; close() tears it down only when it
     * was set.
     */
    ActivityController<TopListActivity> controller;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Runs once per class rather than once per test, so all tests talk to the same server and
        // the same store.
        backend = BackendServer.start();
    }

    @Before
    public void signedIn() {
        // commit() writes synchronously, so user 1 and the country are in place before the
        // activity reads them in setup(); the wishlist and review checks below depend on user 1.
        MainApplication.getPreferences().edit().putString("pref_key_country", "us").putLong("userId", 1L).commit();
    }

    @After
    public void close() {
        if (controller != null) {
            // Runs the activity through its remaining lifecycle callbacks in order before the next
            // test builds a new one.
            controller.pause().stop().destroy();
        }
        // Only the user id is reset; the country stays set until the next signedIn() writes it
        // again.
        MainApplication.getPreferences().edit().putLong("userId", 0L).commit();
    }

    /**
     * Polls up to 1500 times at 25 ms, about 37.5 seconds, and idles the main looper each round so
     * callbacks posted by background work get to run; the final assert makes a timeout fail the
     * test instead of letting it continue.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Opens list 90 (computational: vintages 1000, 1001, both sold) and returns its laid-out card. */
    public TopListAdapter.CardViewHolder open(int position) throws InterruptedException {
        // setup() runs create, start and resume with the list id in the intent; the list itself
        // arrives later.
        controller = Robolectric.buildActivity(TopListActivity.class,
                new Intent().putExtra(TopListActivity.EXTRA_TOP_LIST_ID, 90L)).setup();
        TopListActivity activity = controller.get();
        // The adapter is assigned only after the list has loaded, so its presence signals that the
        // data arrived.
        waitFor(() -> activity.adapter != null);
        RecyclerView list = activity.list;
        // Measuring with exact specs of 1080 by 4000 pixels, then laying out, gives the
        // RecyclerView room to bind the cards; without this step findViewHolderForAdapterPosition
        // would have no laid-out holder to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // Returns null for a position that was not laid out.
        return (TopListAdapter.CardViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void listShowsRankedCardsWithPriceAndTrend() throws Exception {
        TopListAdapter.CardViewHolder card = open(0);
        // List 90 holds two vintages, so there are two cards.
        assertEquals(2, controller.get().adapter.getItemCount());
        assertEquals("1", card.rankText.getText().toString());
        assertEquals("Reserva Tinto 2015", card.wineNameText.getText().toString());
        assertEquals("$24.50", card.avgPriceText.getText().toString());
        assertEquals(View.VISIBLE, card.buyButton.getVisibility());
        assertEquals(View.VISIBLE, card.trendImage.getVisibility());
        // The list type is looked up by the list id, not by the card.
        assertEquals(FeedSource.TOPLIST_COMPUTATIONAL, controller.get().adapter.getListType(90L));
    }

    @Test
    public void aCardShowsTheBottlesOfItInTheUsersCellar() throws Exception {
        // Inserted before open() so the adapter finds a cellar count of 3 for vintage 1000 when it
        // binds the first card.
        UserVintage own = new UserVintage();
        own.setUser_id(1L);
        own.setVintage_id(1000L);
        own.setCellar_count(3);
        DatabaseHelper.getUserVintageDao().insert(own);
        TopListAdapter.CardViewHolder card = open(0);
        assertEquals(View.VISIBLE, card.cellarCountText.getVisibility());
        assertEquals("3", card.cellarCountText.getText().toString());
    }

    @Test
    public void wishlistTapSendsTheChangeAndRelabels() throws Exception {
        TopListAdapter.CardViewHolder card = open(0);
        // The label changes as soon as the tap is made, before the backend answers; the waits
        // below then follow the request and the local row.
        card.wishlistLayout.performClick();
        assertEquals(controller.get().getString(R.string.wish_listed_caps), card.wishlistText.getText().toString());
        waitFor(() -> !wishlisted().isEmpty());
        // wishlistStates is keyed by vintage id and holds true after the first tap.
        assertTrue(controller.get().wishlistStates.get(1000L));
        waitFor(() -> localWishlisted() == 1);

        // A second tap reverses the first one: the label returns to the plain text and both the
        // backend row and the local entry lose their wishlisted state.
        card.wishlistLayout.performClick();
        assertEquals(controller.get().getString(R.string.wishlist_text), card.wishlistText.getText().toString());
        waitFor(() -> wishlisted().isEmpty());
        // the stored entry followed both: wishlisted, then no longer
        waitFor(() -> localWishlisted() == 0);
    }

    @Test
    public void aRegionWithoutCountryShowsItsNameAlone() throws Exception {
        TopListAdapter.CardViewHolder card = open(0);
        // Clearing the country on the loaded item and rebinding the same holder shows how the
        // region is labelled when it has no country.
        controller.get().adapter.items.get(0).getVintage().wine.region.setCountry(null);
        controller.get().adapter.onBindViewHolder(card, 0);
        assertEquals("Rioja", card.regionText.getText().toString());
    }

    @Test
    public void aCardWhoseVintageHasNoWineIsClearedAndItsWishlistTapWorks() throws Exception {
        TopListAdapter.CardViewHolder card = open(0);
        // With the wine removed, rebinding empties the name and hides the region; the wishlist
        // taps still reach the backend row for vintage 1000.
        controller.get().adapter.items.get(0).getVintage().wine = null;
        controller.get().adapter.onBindViewHolder(card, 0);
        assertEquals("", card.wineNameText.getText().toString());
        assertEquals(View.GONE, card.regionText.getVisibility());
        card.wishlistLayout.performClick();
        waitFor(() -> !wishlisted().isEmpty());
        card.wishlistLayout.performClick();
        waitFor(() -> wishlisted().isEmpty());
    }

    /**
     * Counts local rows for vintage 1000 whose Wishlisted_at is set, whatever their user id.
     */
    long localWishlisted() {
        return DatabaseHelper.getUserVintageDao().queryBuilder().where(UserVintageDao.Properties.Vintage_id.eq(1000L),
                UserVintageDao.Properties.Wishlisted_at.isNotNull()).count();
    }

    /**
     * Backend rows for user 1 and vintage 1000 that carry a wishlisted_at key; a row without that
     * key does not count.
     */
    List<JsonObject> wishlisted() {
        return backend.store.where("user_vintages", uv -> uv.get("user_id").getAsLong() == 1L
                && uv.get("vintage_id").getAsLong() == 1000L && uv.has("wishlisted_at"));
    }

    @Test
    public void cardTapsOpenTheWineCardTheQuantityPickerAndTheReviewer() throws Exception {
        TopListAdapter.CardViewHolder card = open(0);
        // A tap on the card's centre shows a dialog, picked up as the latest one Robolectric
        // recorded.
        card.centerLayout.performClick();
        Dialog wineCard = ShadowDialog.getLatestDialog();
        assertNotNull(wineCard);
        assertTrue(wineCard.isShowing());
        wineCard.dismiss();

        card.buyButton.performClick();
        // Idling lets the fragment transaction run, so the picker can be found by its tag, the
        // class's simple name.
        shadowOf(Looper.getMainLooper()).idle();
        QuantityPickerDialog picker = (QuantityPickerDialog) controller.get().getSupportFragmentManager()
                .findFragmentByTag(QuantityPickerDialog.class.getSimpleName());
        assertNotNull(picker);
        assertEquals(1000L, picker.getArguments().getLong("vintage_id"));

        // The friend's review row (user 1 follows user 3) opens the reviewer's profile.
        waitFor(() -> controller.get().adapter.reviewsByVintageId != null);
        // The reviews load after the cards, so the holder is rebound once reviewsByVintageId
        // exists in order to add the review row.
        controller.get().adapter.onBindViewHolder(card, 0);
        assertEquals(1, card.reviewsContainer.getChildCount());
        card.reviewsContainer.getChildAt(0).findViewById(R.id.userNameAndRatings).performClick();
        // getNextStartedActivity takes the profile intent that the tap on the user name started.
        Intent profile = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("com.android.vivino.profile.UserProfileActivity", profile.getComponent().getClassName());
        assertEquals(3L, profile.getLongExtra("arg_user_id", 0L));

        // A tap on the review row likes its activity (5000, user 3's review) and stores the new count.
        card.reviewsContainer.getChildAt(0).findViewById(R.id.user_layout).performClick();
        // The like shows up locally as a statistics row for activity 5000 once the request has
        // been handled.
        waitFor(() -> DatabaseHelper.daoSession.getActivityStatisticsDao().load(5000L) != null);
        assertEquals(1, (int) DatabaseHelper.daoSession.getActivityStatisticsDao().load(5000L).getLikes_count());
        // Exactly one like from user 1 for activity 5000 is stored at the backend.
        assertEquals(1, backend.store.where("likes", l -> l.get("activity_id").getAsLong() == 5000L && l.get("user_id").getAsLong() == 1L).size());
    }

    @Test
    public void aMissingListSaysSo() throws Exception {
        // The intent is built by TopListActivity.intent(); list 999 is not served by the backend.
        controller = Robolectric.buildActivity(TopListActivity.class, TopListActivity.intent(RuntimeEnvironment.getApplication(), 999L)).setup();
        // The snackbar's text view exists only once the error is shown.
        waitFor(() -> controller.get().findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertEquals("No such top list", ((TextView) controller.get().findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
    }

    @Test
    public void promoHintShowsOnTheTopRatedCardUntilTheLandingWasVisited() throws Exception {
        TopListAdapter.CardViewHolder card = open(0);
        // Only the first card, at position 0, shows the promo hint; the second card has it hidden.
        assertEquals(View.VISIBLE, card.vcPromoHint.getVisibility());
        TopListAdapter.CardViewHolder second = (TopListAdapter.CardViewHolder) controller.get().list.findViewHolderForAdapterPosition(1);
        assertEquals(View.GONE, second.vcPromoHint.getVisibility());

        // tellMeMore starts the landing activity; rebinding afterwards shows that the visit was
        // recorded and the hint is no longer bound.
        card.tellMeMore.performClick();
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("com.soltator.android.marketsection.activities.SoltatorPremiumActivity", next.getComponent().getClassName());
        controller.get().adapter.onBindViewHolder(card, 0);
        assertEquals(View.GONE, card.vcPromoHint.getVisibility());
    }
}
