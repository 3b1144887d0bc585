/*
 * Checks the market bands that load from the backend or the local database and then draw a row or
 * start another screen. Each test adds a band to a new adapter and waits for it through
 * SmallBandsTest.load. That helper calls the band's load callback and shows the band only on
 * success. SmallBandsTest.row then binds one row so the test can read its text, or click it and
 * check the Intent it started. All tests share one backend started per class, so a test that adds
 * store records removes them in a finally block. Remote-config overrides are cleared in tearDown.
 */
package app.market.sections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.soltator.databasemanager.vivinomodels.LabelScan;
import com.android.soltator.databasemanager.vivinomodels.Review;
import com.android.soltator.databasemanager.vivinomodels.User;
import com.android.soltator.databasemanager.vivinomodels.UserVintage;
import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.android.soltator.databasemanager.vivinomodels.Wine;
import com.android.vivino.MainApplication;
import com.android.vivino.activities.EngagementExplorerActivity;
import com.soltator.android.R;
import com.android.vivino.restmanager.jsonModels.MixedCase;
import com.soltator.android.marketsection.activities.MixedCaseActivity;
import com.soltator.android.marketsection.activities.SoltatorPremiumActivity;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.Date;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.config.RemoteConfigManager;
import app.db.DatabaseHelper;
import app.premium.PremiumUtils;
import app.vintage.band.adapter.StableIdListAdapter;
import backend.BackendServer;
import backend.Store;

/** Market bands of the tab's middle and top lists, built and shown as the market tab does, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MoreMarketBandsTest {
    /**
     * Kept so tearDown can take the activity through pause, stop and destroy after each test.
     */
    ActivityController<FragmentActivity> controller;
    FragmentActivity activity;
    StableIdListAdapter adapter;

    /**
     * Static and started once for the class, so a record a test puts in its store stays for later
     * tests unless that test removes it.
     */
    static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendServer.start();
    }

    @Before
    public void setUp() {
        // Picasso throws IllegalStateException when a singleton is already installed, so the catch
        // lets setUp run whether or not one exists.
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(MainApplication.appContext).build());
        } catch (IllegalStateException alreadySet) {
            // the application set it up
        }
        // The country "us" matches the country of the top list that the price-agent test adds.
        MainApplication.getPreferences().edit().putString("pref_key_country", "us").commit();
        // setup() takes the Robolectric activity through create, start and resume, so fragments
        // can be added and views inflated.
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = controller.get();
        // A new adapter for each test means row positions start at 0 for the first band the test
        // loads.
        adapter = new StableIdListAdapter();
    }

    @After
    public void tearDown() {
        RemoteConfigManager.getInstance().clearOverrides();
        controller.pause().stop().destroy();
    }

    /**
     * The band is added to the adapter before loading so it has a place to show its rows on
     * success. The returned Result tells whether onSuccess or onError fired.
     */
    SmallBandsTest.Result loadAndWait(AbstractBand band) throws Exception {
        adapter.addItem(band);
        return SmallBandsTest.load(band);
    }

    /**
     * Each call binds a new view holder, so a view clicked in one call is not the view returned by
     * the next.
     */
    View row(int position) {
        return SmallBandsTest.row(adapter, activity, position);
    }

    /**
     * Sets both the preference id and a local User row. insertOrReplace lets a test sign in again
     * as the same id without a duplicate-key failure.
     */
    static void signIn(long userId) {
        MainApplication.getPreferences().edit().putLong("userId", userId).commit();
        User user = new User();
        user.id = userId;
        DatabaseHelper.getUserDao().insertOrReplace(user);
    }

    Fragment hostFragment() {
        Fragment fragment = new Fragment();
        // commitNow attaches the fragment at once, so the band gets a fragment that is already
        // added.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "market").commitNow();
        return fragment;
    }

    @Test
    public void premiumBannerOffersTheTrialButBuyingIsImpossibleSoANonPayingUserStaysUnpaid() throws Exception {
        // The banner shows only with this flag on. Without it the next test's first banner errors.
        RemoteConfigManager.getInstance().saveOverrides(Collections.singletonMap("market_premium_banner", "1"));
        signIn(3L);
        PremiumBannerBand band = new PremiumBannerBand(adapter, hostFragment());
        assertTrue(loadAndWait(band).success);
        View banner = row(0);
        // The subtitle must equal the trial string formatted with "14".
        assertEquals(activity.getString(R.string.premium_with_soltator_trial, "14"),
                ((TextView) banner.findViewById(R.id.text_subtitle)).getText().toString());

        // The button starts the premium screen with go_premium set. The test then builds that
        // screen from the same Intent.
        banner.findViewById(R.id.button).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SoltatorPremiumActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("go_premium", false));
        ActivityController<SoltatorPremiumActivity> premium = Robolectric.buildActivity(SoltatorPremiumActivity.class, started).setup();
        // RESULT_CANCELED means the screen finished setup without reporting a completed purchase.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(premium.get()).getResultCode());
        premium.pause().stop().destroy();

        // After the premium flow, the user's subscription name, the user state and the membership
        // all still show a non-paying user.
        assertFalse(PremiumUtils.isPremium(MainApplication.getCurrentUser().getPremiumSubscription().getName()));
        assertFalse(app.user.UserState.isPremium());
        assertNull(MainApplication.getMembership());
        PremiumAdapter memberCard = new PremiumAdapter(adapter, activity);
        // The member card band reports an error when there is no membership.
        assertTrue(loadAndWait(memberCard).error);
    }

    @Test
    public void premiumBannerHiddenForMembersWhenFlaggedOffOrDismissed() throws Exception {
        signIn(3L);
        // With no flag override the banner errors even for a signed-in non-member.
        assertTrue(loadAndWait(new PremiumBannerBand(adapter, hostFragment())).error);

        RemoteConfigManager.getInstance().saveOverrides(Collections.singletonMap("market_premium_banner", "1"));
        // A member: the test gives user 2 a Premium plan at the backend.
        backend.store.put("subscriptions", StyleBandsTest.record("id", 96, "user_id", 2, "name", "Premium"));
        // finally removes subscription 96 so user 2 has no plan for any later test in this class.
        try {
            signIn(2L);
            assertTrue(loadAndWait(new PremiumBannerBand(adapter, hostFragment())).error);
        } finally {
            backend.store.remove("subscriptions", 96);
        }

        signIn(3L);
        PremiumBannerBand band = new PremiumBannerBand(adapter, hostFragment());
        assertTrue(loadAndWait(band).success);
        // The last position is used because the adapter still holds this test's earlier bands, and
        // the banner just loaded is the newest one. The test expects b() to read 0 after the close
        // click and the next banner to error.
        row(adapter.getItemCount() - 1).findViewById(R.id.close).performClick();
        assertEquals(0, band.b());
        assertTrue(loadAndWait(new PremiumBannerBand(adapter, hostFragment())).error);
    }

    /**
     * Builds a local chain for user 7: Wine, Vintage, a LabelScan whose id is the vintage id, a
     * Review with the rating, and a UserVintage that links them. insert returns the new row's key,
     * and that key is stored as local_label_id and review_id. createdAt sets when the scan
     * happened.
     */
    static void scannedAndRated(long vintageId, long wineId, String name, float rating, Date createdAt) {
        Wine wine = new Wine();
        wine.setId(wineId);
        wine.setName(name);
        DatabaseHelper.getWineDao().insertOrReplace(wine);
        Vintage vintage = new Vintage();
        vintage.setId(vintageId);
        vintage.setWine_id(wineId);
        DatabaseHelper.getVintageDao().insertOrReplace(vintage);
        Review review = new Review();
        review.rating = rating;
        UserVintage own = new UserVintage();
        own.user_id = 7L;
        own.vintage_id = vintageId;
        LabelScan scan = new LabelScan();
        scan.id = vintageId;
        own.local_label_id = DatabaseHelper.getLabelScanDao().insert(scan);
        own.review_id = DatabaseHelper.getReviewDao().insert(review);
        own.created_at = createdAt;
        DatabaseHelper.getUserVintageDao().insert(own);
    }

    @Test
    public void similarWinesBandListsPricedWinesLikeTheLastWellRatedScan() throws Exception {
        // Only the preference id is set, with no User row. It matches the user_id 7 that
        // scannedAndRated writes.
        MainApplication.getPreferences().edit().putLong("userId", 7L).commit();
        scannedAndRated(1010L, 11L, "Grand Vin", 3.5f, new Date());
        SimilarWinesBand band = new SimilarWinesBand(adapter, activity, activity.getSupportFragmentManager());
        // With a single scan rated 3.5, the band reports an error and shows nothing.
        assertTrue(loadAndWait(band).error);

        // The 4.5 scan is dated 86400000 ms (one day) before the 3.5 scan, so it is not the newest
        // scan. The extras below still name vintage 1000 as the seed.
        scannedAndRated(1000L, 10L, "Reserva Tinto", 4.5f, new Date(System.currentTimeMillis() - 86400000L));
        // With engagement_cards on, loading the band also starts the explorer screen that is
        // checked below.
        RemoteConfigManager.getInstance().saveOverrides(Collections.singletonMap("engagement_cards", "1"));
        band = new SimilarWinesBand(adapter, activity, activity.getSupportFragmentManager());
        assertTrue(loadAndWait(band).success);
        assertEquals(Long.valueOf(1001L), band.adapter.getVintages().get(0).getId());
        // Exactly one similar vintage, 1001, comes back for the seed.
        assertEquals(1, band.adapter.getVintages().size());
        // With the flag on, the similar-wines card (16) tells of them.
        Intent card = shadowOf(activity).getNextStartedActivity();
        assertEquals(EngagementExplorerActivity.class.getName(), card.getComponent().getClassName());
        // The Intent carries the seed vintage 1000 and the list [1001] as extras.
        assertEquals(1000L, card.getLongExtra(EngagementExplorerActivity.vintageExtraKey, 0));
        assertEquals(Collections.singletonList(1001L), card.getSerializableExtra(EngagementExplorerActivity.similarWinesExtraKey));
        // The expected name differs from the local Wine row's "Reserva Tinto".
        assertEquals(activity.getString(R.string.because_you_liked, "Bodegas Lomas Reserva Tinto"),
                ((TextView) row(0).findViewById(R.id.similar_wine_title)).getText().toString());
    }

    @Test
    public void mlRecommendationsListWinesOfTheUsersFavouriteStyleUnderTheirName() throws Exception {
        signIn(4L);
        // User 4 gets an error from the recommendation band.
        assertTrue(loadAndWait(new RecommendedMlSection(adapter, activity, activity.getSupportFragmentManager())).error);

        signIn(3L);
        // The first-name preference is the name that goes into the row title.
        MainApplication.getPreferences().edit().putString("pref_key_first_name", "Cleo").commit();
        RecommendedMlSection band = new RecommendedMlSection(adapter, activity, activity.getSupportFragmentManager());
        assertTrue(loadAndWait(band).success);
        assertEquals(Long.valueOf(1001L), band.adapter.getVintages().get(0).getId());
        assertEquals(activity.getString(R.string.recommended_for_you_user_title, "Cleo"),
                ((TextView) row(0).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void takeoverBandStoresTheDeepLinksExploreMatchesUnderItsHeading() throws Exception {
        // The band is given a full explore URL built from the API base URL system property,
        // filtered to wine style 1.
        String query = System.getProperty("soltator.api.url") + "/vintages/_explore?wine_style_ids=1";
        TakeoverExploreSection band = new TakeoverExploreSection(adapter, activity, null, query, null, "Rioja week");
        assertTrue(loadAndWait(band).success);
        // Two vintages match, and vintage 1001 is now in the local Vintage table.
        assertEquals(2, band.adapter.getVintages().size());
        assertTrue(DatabaseHelper.getVintageDao().load(1001L) != null);
        assertEquals("Rioja week", ((TextView) row(0).findViewById(R.id.heading)).getText().toString());
    }

    /**
     * Parses a JSON text into one object for the store. StyleBandsTest.record builds the same kind
     * of object from key/value pairs.
     */
    static JsonObject record(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }

    @Test
    public void priceAgentListShowsTheDiscountLevelOnSaleInTheUsersState() throws Exception {
        Store store = BackendServer.start().store;
        // A discount top list for the "us" country at level 1, holding vintage 1010. finally
        // removes it by id 94.
        store.put("top_lists", record("{\"id\": 94, \"type\": \"discount\", \"country\": \"us\", \"name\": \"Price drops\", \"level\": 1, \"vintage_ids\": [1010]}"));
        try {
            // The state "ca" must appear in the subtitle as "California".
            MainApplication.getPreferences().edit().putString("pref_key_state", "ca").commit();
            PriceAgentTopList band = new PriceAgentTopList(adapter, activity, activity.getSupportFragmentManager());
            assertTrue(loadAndWait(band).success);
            View row = row(0);
            assertEquals(activity.getString(R.string.found_by_soltator_price_agent), ((TextView) row.findViewById(R.id.title)).getText().toString());
            assertEquals(activity.getString(R.string.on_sale_in_, "California"), ((TextView) row.findViewById(R.id.subtitle)).getText().toString());
            // Polls up to 100 times at 50 ms (about 5 s) until the level1 view is enabled. Each
            // pass idles the main looper so posted work runs before the description is read.
            for (int i = 0; i < 100 && !row.findViewById(R.id.level1).isEnabled(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("Price drops", ((TextView) row.findViewById(R.id.description)).getText().toString());

            // A two-letter state the list does not hold is shown as it is.
            MainApplication.getPreferences().edit().putString("pref_key_state", "zz").commit();
            // getUpdatedText uses the state preference as it is when called, since the state
            // changed after the band loaded.
            assertEquals(activity.getString(R.string.on_sale_in_, "zz"), band.getUpdatedText());
        } finally {
            store.remove("top_lists", 94);
        }
    }

    /** The editorial's case of three priced wines of its style at one merchant; a tap opens the case screen. */
    @Test
    public void mixedCaseBandShowsTheEditorialsCaseAndOpensIt() throws Exception {
        signIn(7L);
        // Adds vintage 1002 of wine 10 with a 30.0 USD price at merchant 500. The finally block
        // removes the price first, then the vintage.
        backend.store.put("vintages", JsonParser.parseString("{\"id\": 1002, \"wine_id\": 10, \"year\": \"2017\", \"name\": \"Reserva Tinto 2017\"}").getAsJsonObject());
        backend.store.put("prices", JsonParser.parseString("{\"id\": 9004, \"vintage_id\": 1002, \"merchant_id\": 500, \"amount\": 30.0, \"currency\": \"USD\", \"type\": \"vc\"}").getAsJsonObject());
        try {
            MixedCaseBand band = new MixedCaseBand(adapter, activity);
            assertTrue(loadAndWait(band).success);
            View card = row(0);
            assertEquals("Rioja for the cold months", ((TextView) card.findViewById(R.id.heading)).getText().toString());
            // Clicking the whole card starts the case screen.
            card.performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(MixedCaseActivity.class.getName(), started.getComponent().getClassName());
            // The case reaches the new screen as the serializable "mixed_case" extra.
            assertEquals(3, ((MixedCase) started.getSerializableExtra("mixed_case")).contents.size());
        } finally {
            backend.store.remove("prices", 9004);
            backend.store.remove("vintages", 1002);
        }
    }
}
