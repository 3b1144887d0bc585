/*
 * Loads single market bands against the backend server and the realtime database, then binds their
 * rows and clicks them as the tab would. Each band is added to a fresh StableIdListAdapter and
 * loaded through SmallBandsTest.load, whose Result reports success or error; row() binds the
 * adapter's row at a position into the activity. The backend is started once for the class, and
 * the assertions count on the records the tests find in it (vintages 1000, 1001 and 1010, merchant
 * 500, an editorial, a top list). The one test that removes a price puts it back in a finally
 * block. Local database rows and preferences such as userId and country decide what a band shows.
 */
package app.market.sections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vivino.MainApplication;
import com.android.vivino.activities.EditorialArticleActivity;
import com.android.vivino.activities.EngagementActivity;
import com.soltator.android.marketsection.activities.ShoppingCartActivity;
import com.android.vivino.activities.StorefrontActivity;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonObject;
import com.android.soltator.databasemanager.othermodels.SubscriptionName;
import com.android.soltator.databasemanager.vivinomodels.PremiumSubscription;
import com.android.soltator.databasemanager.vivinomodels.User;
import com.android.soltator.databasemanager.vivinomodels.UserPriceRange;
import com.android.soltator.databasemanager.vivinomodels.UserStatistics;
import com.android.soltator.databasemanager.vivinomodels.UserVintage;
import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.android.soltator.databasemanager.vivinomodels.Wine;
import com.soltator.android.R;
import com.soltator.android.models.MarketEditorial;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.config.RemoteConfigManager;
import app.db.DatabaseHelper;
import app.location.ActivityStore;
import app.shoppingcart.ShoppingCartFragment;
import app.vintage.band.adapter.SearchResultsAdapter;
import app.vintage.band.adapter.StableIdListAdapter;
import backend.BackendServer;

/** Market bands that load from the backend or the realtime database, shown and tapped as the tab does. */
@RunWith(RobolectricTestRunner.class)
public class MarketBandsTest {
    FragmentActivity activity;
    StableIdListAdapter adapter;

    @BeforeClass
    public static void startBackend() throws Exception {
        // The returned server is not kept; tests that edit its store call BackendServer.start()
        // again to get it.
        BackendServer.start();
    }

    @Before
    public void setUp() {
        // Picasso allows only one singleton, and setSingletonInstance throws IllegalStateException
        // once it is set, so the catch lets setUp run for every test.
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(MainApplication.appContext).build());
        } catch (IllegalStateException alreadySet) {
            // the application set it up
        }
        MainApplication.getPreferences().edit().putString("pref_key_country", "us").commit();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        adapter = new StableIdListAdapter();
    }

    SmallBandsTest.Result loadAndWait(AbstractBand band) throws Exception {
        // The band goes into the adapter before it loads, so row() finds it at position 0
        // afterwards.
        adapter.addItem(band);
        return SmallBandsTest.load(band);
    }

    View row(int position) {
        return SmallBandsTest.row(adapter, activity, position);
    }

    /**
     * Builds one message map for the realtime database; validFrom and validUntil are UTC instants
     * that set the window in which the message counts as valid.
     */
    static Map<String, Object> message(String id, String from, String until) {
        Map<String, Object> m = new HashMap<>();
        m.put("id", id);
        m.put("headerImage", "https://images.example/h_" + id + ".jpg");
        m.put("overlayImage", "https://images.example/o_" + id + ".jpg");
        m.put("message", "Offer " + id);
        m.put("validFrom", from);
        m.put("validUntil", until);
        return m;
    }

    @Test
    public void bazookaShowsTheFirstMessageValidToday() throws Exception {
        // "old" ended in 2001 and "now" runs until 2999, so the band has to pass over the first
        // entry and show the second.
        FirebaseDatabase.getInstance(null, null).getReference("market_bazooka/us").setValue(Arrays.asList(
                message("old", "2000-01-01T00:00:00Z", "2001-01-01T00:00:00Z"),
                message("now", "2000-01-01T00:00:00Z", "2999-01-01T00:00:00Z")));
        BazookaBand band = new BazookaBand(adapter);
        assertTrue(loadAndWait(band).success);
        assertEquals("now", band.bazookaMessage.id);
        assertEquals("Offer now", ((TextView) row(0).findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void editorialTeaserOpensTheArticle() throws Exception {
        EditorialAdapter band = new EditorialAdapter(adapter, activity);
        assertTrue(loadAndWait(band).success);
        View card = row(0);
        assertEquals("Rioja for the cold months", ((TextView) card.findViewById(R.id.header)).getText().toString());

        // The action button starts EditorialArticleActivity with the article as a serializable
        // extra under the key "editorial article".
        card.findViewById(R.id.action_button).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditorialArticleActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1L, ((MarketEditorial) started.getSerializableExtra("editorial article")).id);
    }

    @Test
    public void recommendedMerchantsAreStoredAndOpenTheirStorefront() throws Exception {
        MerchantsAdapter band = new MerchantsAdapter(adapter, activity);
        assertTrue(loadAndWait(band).success);
        // Loading also stores merchant 500 in the local database.
        assertNotNull(DatabaseHelper.getMerchantDao().load(500L));

        RecyclerView merchants = row(0).findViewById(R.id.recycler_view);
        // The inner merchant list is not laid out, so the test creates its first holder on a
        // throwaway FrameLayout parent and binds it by hand.
        RecyclerView.ViewHolder holder = merchants.getAdapter().onCreateViewHolder(new FrameLayout(activity), 0);
        merchants.getAdapter().onBindViewHolder(holder, 0);
        holder.itemView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(StorefrontActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(500L, started.getLongExtra("merchant_id", 0));
    }
    /**
     * Makes a wine and a vintage that share one id, plus a wishlisted UserVintage for user 7,
     * which the wishlist test sets as the current user before calling this.
     */
    static void ownWine(long vintageId, String name, String year) {
        Wine wine = new Wine();
        wine.setId(vintageId);
        wine.setName(name);
        DatabaseHelper.getWineDao().insertOrReplace(wine);
        Vintage vintage = new Vintage();
        vintage.setId(vintageId);
        vintage.setWine_id(vintageId);
        vintage.setYear(year);
        DatabaseHelper.getVintageDao().insertOrReplace(vintage);
        UserVintage own = new UserVintage();
        own.user_id = 7L;
        own.vintage_id = vintageId;
        own.wishlisted_at = new Date();
        DatabaseHelper.getUserVintageDao().insert(own);
    }

    @Test
    public void wishlistBandShowsWishedWinesOnSaleDiscountFirstAndATapOpensTheWine() throws Exception {
        MainApplication.getPreferences().edit().putLong("userId", 7L).commit();
        ownWine(1000L, "Reserva Tinto", "2015");
        ownWine(1010L, "Grand Vin", "2014");
        ownWine(1020L, "Kabinett", "2019");
        WishlistSection band = new WishlistSection(adapter, activity, activity.getSupportFragmentManager());
        assertTrue(loadAndWait(band).success);
        // Of the three wishlisted wines only 1010 and 1000 come back, with 1010 first; 1020 is not
        // among them.
        assertEquals(Arrays.asList(1010L, 1000L), Arrays.asList(band.adapter.getVintages().get(0).getId(), band.adapter.getVintages().get(1).getId()));
        // Loading stored vintage 1010's market price locally, discounted from 52.
        assertEquals(Float.valueOf(52f), DatabaseHelper.getVintageDao().load(1010L).getPriceAvailability().getMarketPrice().getDiscounted_from());

        View band0 = row(0);
        // The row becomes the content view and the looper is idled, so the inner list lays out and
        // position 0 has a holder.
        activity.setContentView(band0);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView wines = band0.findViewById(R.id.similar_wines);
        View card = wines.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Grand Vin 2014", ((TextView) card.findViewById(R.id.wine_name)).getText().toString());
        card.performClick();
        // Tapping the card opens a dialog whose title is the wine's name and year.
        TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals("Grand Vin 2014", title.getText().toString());
    }

    @Test
    public void topBandShowsAMarketingListsPricedWines() throws Exception {
        TopBandAdapter band = new TopBandAdapter(adapter, activity, activity.getSupportFragmentManager());
        assertTrue(loadAndWait(band).success);
        assertEquals("Winter warmers", band.topList.getName());
        assertEquals(2, band.adapter.getItemCount());
        assertEquals("Two reds to warm up with", ((TextView) row(0).findViewById(R.id.subtitle)).getText().toString());
    }

    @Test
    public void topBandOffersOnceAnotherVintageOfAListedWineTheMarketLacks() throws Exception {
        MainApplication.getPreferences().edit().putLong("userId", 1L).commit();
        // User 1 and the engagement_cards override are set before the load that should offer the
        // other vintage.
        RemoteConfigManager.getInstance().saveOverrides(Collections.singletonMap("engagement_cards", "1"));
        // Removes price 9000 and keeps the record, so that the finally block can put it back for
        // the other tests.
        JsonObject gone = BackendServer.start().store.remove("prices", 9000L);
        try {
            // Reserva Tinto 2015 has no price left: the answer offers its 2016 (card 19).
            assertTrue(loadAndWait(new TopBandAdapter(adapter, activity, activity.getSupportFragmentManager())).error);
            Intent card = shadowOf(activity).getNextStartedActivity();
            // Card 19 carries the offered vintage 1001 and the requested vintage 1000 as extras.
            assertEquals(19, card.getIntExtra(EngagementActivity.engagementIdExtraKey, -1));
            assertEquals(1001L, card.getLongExtra("VINTAGE_ID", 0));
            assertEquals(1000L, card.getLongExtra("arg_requested_vintage_id", 0));
            // Building the activity from that intent shows price 27 and year 2016.
            EngagementActivity shown = Robolectric.buildActivity(EngagementActivity.class, card).setup().get();
            assertEquals("27", ((TextView) shown.findViewById(R.id.vc_price)).getText().toString().trim());
            assertEquals("2016", ((TextView) shown.findViewById(R.id.vc_alternate_vintage)).getText().toString());

            // A second load with the price still missing starts no activity, so the card is
            // offered only once.
            loadAndWait(new TopBandAdapter(adapter, activity, activity.getSupportFragmentManager()));
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            BackendServer.start().store.put("prices", gone);
        }
    }

    @Test
    public void vcTopListsBandHoldsEachListsWines() throws Exception {
        TopListsAdapter band = new TopListsAdapter(adapter, activity, activity.getSupportFragmentManager());
        assertTrue(loadAndWait(band).success);
        assertEquals(1, band.topLists.size());
        assertEquals(Long.valueOf(1010L), band.topListVintages.get(92L).getVintages().get(0).getId());
        // Loading records the listed vintage ids in ActivityStore.seenVintageIds, and 1010 is
        // among them.
        assertTrue(ActivityStore.seenVintageIds.contains(1010L));
    }

    @Test
    public void friendsFavouritesNeedMoreThanThreeWellRatedWinesOnSale() throws Exception {
        MainApplication.getPreferences().edit().putLong("userId", 1L).commit();
        FriendsFavouritesSection band = new FriendsFavouritesSection(adapter, activity, activity.getSupportFragmentManager());
        SmallBandsTest.Result result = loadAndWait(band);
        // For user 1 the band's load reports an error.
        assertTrue(result.error);
        assertEquals(0, band.b());
    }

    @Test
    public void premiumReminderShowsOnlyToPremiumMembers() throws Exception {
        MainApplication.getPreferences().edit().putLong("userId", 2L).commit();
        PremiumAdapter band = new PremiumAdapter(adapter, activity);
        // User 2 has no premium subscription row yet, so the band reports an error.
        assertTrue(loadAndWait(band).error);

        PremiumSubscription premium = new PremiumSubscription();
        premium.id = 2L;
        premium.name = SubscriptionName.Premium;
        DatabaseHelper.getPremiumSubscriptionDao().insertOrReplace(premium);
        User user = new User();
        user.id = 2L;
        user.premium_subscription_id = 2L;
        DatabaseHelper.getUserDao().insertOrReplace(user);
        // A fresh adapter keeps the failed band out, so row(0) is the new band, which succeeds now
        // that user 2 points to a Premium subscription.
        adapter = new StableIdListAdapter();
        band = new PremiumAdapter(adapter, activity);
        assertTrue(loadAndWait(band).success);
        assertEquals(activity.getString(R.string.premium_remember_free),
                ((TextView) row(0).findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void dealsBandShowsTheDealsInTheUsersPriceRangeAndReadMoreShowsTheCountryManager() throws Exception {
        MainApplication.getPreferences().edit().putLong("userId", 7L).commit();
        // User 7's price range of 20 to 50 is reached through UserStatistics 7, which names range
        // 7.
        UserPriceRange range = new UserPriceRange();
        range.id = 7L;
        range.from_amount = 20;
        range.to_amount = 50;
        DatabaseHelper.getUserPriceRangeDao().insertOrReplace(range);
        UserStatistics statistics = new UserStatistics();
        statistics.id = 7L;
        statistics.user_price_range_id = 7L;
        DatabaseHelper.getUserStatisticsDao().insertOrReplace(statistics);
        User user = new User();
        user.id = 7L;
        DatabaseHelper.getUserDao().insertOrReplace(user);
        PromosAdapter band = new PromosAdapter(adapter, activity);
        assertTrue(loadAndWait(band).success);

        View promos = row(0);
        activity.setContentView(promos);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView wines = promos.findViewById(R.id.wines);
        // Only one deal is shown: Grand Vin 2014, discounted from 52 dollars.
        assertEquals(1, wines.getAdapter().getItemCount());
        SearchResultsAdapter.VintageViewHolder card = (SearchResultsAdapter.VintageViewHolder) wines.findViewHolderForAdapterPosition(0);
        assertEquals("Grand Vin 2014", card.wineName.getText().toString().trim());
        assertEquals("$52.00", card.discountFrom.getText().toString());
        TextView subtitle = promos.findViewById(R.id.promos_subtitle);
        assertEquals("Picks the wines of the US market Read more", subtitle.getText().toString());

        // Tapping the subtitle's read more opens a dialog with the country manager's text.
        subtitle.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Tastes every wine before it reaches the market.\n\nCleo Marsh", text.getText().toString());

        // Buying the deal opens its cart, which offers the merchant's other deals.
        card.buyButtonContainer.performClick();
        // Idling shows the dialog that the buy tap opens; its positive button confirms the
        // purchase.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls up to 250 times, sleeping 20 ms and idling the looper each time (about 5 s), until
        // an activity has been started.
        for (int i = 0; i < 250 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShoppingCartActivity.class.getName(), opened.getComponent().getClassName());
        // The cart id is kept so that the finally block can delete the cart from the backend.
        long cartId = opened.getLongExtra(ShoppingCartActivity.ARG_SHOPPING_CART_ID, 0);
        ActivityController<ShoppingCartActivity> cartScreen = Robolectric.buildActivity(ShoppingCartActivity.class, opened).setup();
        try {
            ShoppingCartFragment cart = (ShoppingCartFragment) cartScreen.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            assertTrue(cart.mainAdapter.a_4.stream().anyMatch(section -> section instanceof PromosAdapter));
        } finally {
            cartScreen.pause().stop().destroy();
            BackendServer.start().store.remove("carts", cartId);
        }
    }

    @Test
    public void offerSubscribeRowShowsWhileItsFlagIsOn() throws Exception {
        // A one-element array, because the lambda cannot assign a captured local variable.
        boolean[] collapseAllowed = {false};
        OffersSection band = new OffersSection(adapter, activity, (OffersSection.Callback) () -> collapseAllowed[0] = true);
        // With offer_subscribe_module off, the band reports an error.
        assertTrue(loadAndWait(band).error);

        RemoteConfigManager.getInstance().saveOverrides(Collections.singletonMap("offer_subscribe_module", "1"));
        // The same band, loaded again after the flag is turned on, succeeds and also calls the
        // collapse callback.
        assertTrue(SmallBandsTest.load(band).success);
        assertEquals(activity.getString(R.string.offer_subscribe_title), ((TextView) row(0).findViewById(R.id.title)).getText().toString());
        assertTrue(collapseAllowed[0]);
    }
}
