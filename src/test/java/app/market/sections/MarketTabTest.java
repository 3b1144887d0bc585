/*
 * Drives market bands and the screens they open the way a user meets them on the tab, all against
 * one backend server shared by the class. setUp builds a FragmentActivity and a fresh adapter for
 * each test. tearDown clears remote-config overrides, destroys the activity and removes wine 96,
 * follow 96 and vintages and prices 9600 to 9606, which putRedOffers and the follow test add.
 * waitFor polls a condition while moving the main looper on, and shownRow makes a band's row the
 * content view so that its inner lists get laid out. Tests that open StorefrontActivity or
 * ExploreResultsActivity destroy those activities themselves.
 */
package app.market.sections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.soltator.databasemanager.vivinomodels.Merchant;
import com.android.soltator.databasemanager.vivinomodels.Review;
import com.android.soltator.databasemanager.vivinomodels.ReviewDao;
import com.android.soltator.databasemanager.vivinomodels.UserVintage;
import com.android.vivino.MainApplication;
import com.android.vivino.activities.ExploreResultsActivity;
import com.android.vivino.activities.StorefrontActivity;
import com.google.firebase.database.FirebaseDatabase;
import com.soltator.android.R;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import app.common.ErrorParser;
import app.config.RemoteConfigManager;
import app.core.main.jobs.DownloadUserWineDataJob;
import app.db.DatabaseHelper;
import app.filter.ui.QuantityPickerDialog;
import app.market.section.panels.BestRedsSection;
import app.market.section.panels.WishlistBand;
import app.vintage.band.adapter.StableIdListAdapter;
import app.vintages.VintageViewHolder;
import backend.BackendServer;

/**
 * Market bands as a user meets them on the tab: the deals band's offers, own rated wines on sale,
 * buying from a recommendation card, a merchant's storefront, the offer-subscribe row, and slips
 * once seen (a refreshed band doubling its wines, a coupon card copying another code).
 */
@RunWith(RobolectricTestRunner.class)
public class MarketTabTest {
    static BackendServer backend;
    ActivityController<FragmentActivity> controller;
    FragmentActivity activity;
    StableIdListAdapter adapter;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendServer.start();
    }

    @Before
    public void setUp() {
        try {
            // Picasso throws IllegalStateException when a singleton is already set, and the catch
            // ignores it so that setUp runs in every test.
            Picasso.setSingletonInstance(new Picasso.Builder(MainApplication.appContext).build());
        } catch (IllegalStateException alreadySet) {
            // the application set it up
        }
        MainApplication.getPreferences().edit().putString("pref_key_country", "us").commit();
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = controller.get();
        adapter = new StableIdListAdapter();
    }

    @After
    public void tearDown() {
        // Clears flags such as offer_subscribe_module and shop_markets so they do not carry over
        // into the next test.
        RemoteConfigManager.getInstance().clearOverrides();
        controller.pause().stop().destroy();
        backend.store.remove("wines", 96);
        backend.store.remove("follows", 96);
        // i from 0 to 6 covers ids 9600 to 9606, the same range putRedOffers adds.
        for (int i = 0; i < 7; i++) {
            backend.store.remove("vintages", 9600 + i);
            backend.store.remove("prices", 9600 + i);
        }
    }

    /** Seven red wines at merchant 500 in the us: six offers (xdo) and one plain price. */
    static void putRedOffers() {
        // Every vintage is style 1 at merchant 500: i from 0 to 5 gives xdo offers 9600 to 9605 at
        // 20 to 25 dollars, and i = 6 gives the vc price 9606 at 26; all are discounted from 40.
        backend.store.put("wines", StyleBandsTest.record("id", 96, "name", "Offer Tinto", "winery_id", 200, "region_id", 100, "style_id", 1, "type_id", 1));
        for (int i = 0; i < 7; i++) {
            backend.store.put("vintages", StyleBandsTest.record("id", 9600 + i, "wine_id", 96, "year", String.valueOf(2010 + i), "name", "Offer Tinto " + (2010 + i)));
            backend.store.put("prices", StyleBandsTest.record("id", 9600 + i, "vintage_id", 9600 + i, "merchant_id", 500, "amount", 20 + i,
                    "discounted_from", 40, "currency", "USD", "type", i < 6 ? "xdo" : "vc"));
        }
    }

    /**
     * Each round sleeps 50 ms and advances the looper by 50 ms, for up to 1500 rounds (75 s of
     * sleep); on a timeout it returns quietly and the following assertions fail.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
    }

    SmallBandsTest.Result loadAndWait(AbstractBand band) throws Exception {
        adapter.addItem(band);
        return SmallBandsTest.load(band);
    }

    /** The band's row, laid out on the screen. */
    View shownRow(int position) {
        // SmallBandsTest.row binds the row, and the idle lays it out once it is on screen.
        View row = SmallBandsTest.row(adapter, activity, position);
        activity.setContentView(row);
        shadowOf(Looper.getMainLooper()).idle();
        return row;
    }

    @Test
    public void dealsShowAllOpensTheCountrysOffersOnly() throws Exception {
        putRedOffers();
        MainApplication.getPreferences().edit().putLong("userId", 80L).commit();
        PromosAdapter band = new PromosAdapter(adapter, activity);
        assertTrue(loadAndWait(band).success);
        View showAll = shownRow(0).findViewById(R.id.show_all);
        assertEquals(View.VISIBLE, showAll.getVisibility());

        // Show all opens ExploreResultsActivity with a price range from 0 to 60.
        showAll.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExploreResultsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Float.valueOf(0f), started.getSerializableExtra("price_min"));
        assertEquals(Float.valueOf(60f), started.getSerializableExtra("price_max"));
        ActivityController<ExploreResultsActivity> results = Robolectric.buildActivity(ExploreResultsActivity.class, started).setup();
        // Waits until the results adapter has stopped loading more before reading its vintages.
        waitFor(() -> !results.get().adapter.loadingMore);
        Set<Long> shown = new HashSet<>();
        results.get().adapter.getVintages().forEach(v -> shown.add(v.getId()));
        // The results hold the offers 9600 and 9605 and vintage 1010, but not 9606 (a plain vc
        // price) or 1000.
        assertTrue(shown.contains(9600L) && shown.contains(9605L) && shown.contains(1010L));
        assertFalse(shown.contains(9606L));
        assertFalse(shown.contains(1000L));
        results.pause().stop().destroy();

        // After switching the country to se, ErrorParser.getPriceRange returns null.
        MainApplication.getPreferences().edit().putString("pref_key_country", "se").commit();
        assertNull(ErrorParser.getPriceRange());
    }

    @Test
    public void downloadedRatingsShowInWorthTastingAgainWithLabelFriendsReviewAndDeal() throws Throwable {
        MainApplication.getPreferences().edit().putLong("userId", 2L).commit();
        // Adds a follow from user 2 to user 3 before the download job runs; afterwards review 4000
        // is stored with rating 4.5 for user 2.
        backend.store.put("follows", StyleBandsTest.record("id", 96, "follower_id", 2, "followed_id", 3));
        new DownloadUserWineDataJob().onRun();
        Review review = DatabaseHelper.getReviewDao().queryBuilder().where(ReviewDao.Properties.Id.eq(4000L)).unique();
        assertEquals(Float.valueOf(4.5f), review.getRating());
        assertEquals(Long.valueOf(2L), review.getUserId());

        WorthTastingAgainSection band = new WorthTastingAgainSection(adapter, activity, activity.getSupportFragmentManager());
        assertTrue(loadAndWait(band).success);
        // Asks for prices over every position, from 0 to the last item.
        band.loadPrices(0, band.adapter.getItemCount() - 1);
        RecyclerView wines = shownRow(0).findViewById(R.id.similar_wines);
        // The two cards may come in either order, so the deal's position is found by id 1010 and
        // the rated card is the other one.
        int deal = band.adapter.getVintages().get(0).getId() == 1010L ? 0 : 1;
        int rated = 1 - deal;
        // Waits until both cards are bound, the deal card shows its label and the rated card shows
        // its review.
        waitFor(() -> {
            VintageViewHolder dealCard = (VintageViewHolder) wines.findViewHolderForAdapterPosition(deal);
            VintageViewHolder ratedCard = (VintageViewHolder) wines.findViewHolderForAdapterPosition(rated);
            return dealCard != null && "Winter deal".contentEquals(dealCard.availabilityLabel.getText())
                    && ratedCard != null && ratedCard.review.getVisibility() == View.VISIBLE;
        });
        VintageViewHolder dealCard = (VintageViewHolder) wines.findViewHolderForAdapterPosition(deal);
        assertEquals(View.VISIBLE, dealCard.labelContainer.getVisibility());
        assertEquals("Grand Vin 2014", dealCard.wineName.getText().toString());
        assertEquals("Winter deal", dealCard.availabilityLabel.getText().toString());
        VintageViewHolder ratedCard = (VintageViewHolder) wines.findViewHolderForAdapterPosition(rated);
        assertEquals(View.VISIBLE, ratedCard.review.getVisibility());
        // The rated card's review text ends with the quoted note.
        assertTrue(ratedCard.review.getText().toString().endsWith("“Good value”"));
    }

    @Test
    public void recommendationCardsOpenAndBuyTheWineTheyShow() throws Exception {
        MainApplication.getPreferences().edit().putLong("userId", 3L).commit();
        RecommendedMlSection band = new RecommendedMlSection(adapter, activity, activity.getSupportFragmentManager());
        assertTrue(loadAndWait(band).success);
        RecyclerView wines = shownRow(0).findViewById(R.id.list);
        View card = wines.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(Long.valueOf(1001L), band.backendVintages.get(0).getId());
        // The price label is the first child of the buy button container.
        TextView buy = (TextView) ((android.view.ViewGroup) card.findViewById(R.id.buy_button_container)).getChildAt(0);
        assertEquals("$27.00", buy.getText().toString());

        buy.performClick();
        // Runs pending fragment transactions so that the quantity picker added by the buy tap can
        // be found by its tag.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(QuantityPickerDialog.class.getSimpleName()));
        // Tapping the card itself opens a dialog.
        card.performClick();
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void storefrontShowsTheMerchantsBandsUnderItsHeader() throws Exception {
        putRedOffers();
        MainApplication.getPreferences().edit().putLong("userId", 80L).commit();
        Merchant merchant = new Merchant();
        merchant.id = 500L;
        merchant.name = "Cellar Door";
        DatabaseHelper.getMerchantDao().insertOrReplace(merchant);
        // Six of the merchant's seven offers are on the user's wishlist.
        for (long id = 9600; id < 9606; id++) {
            UserVintage wished = new UserVintage();
            wished.user_id = 80L;
            wished.vintage_id = id;
            wished.wishlisted_at = new Date();
            DatabaseHelper.getUserVintageDao().insert(wished);
        }
        ActivityController<StorefrontActivity> storefront = Robolectric.buildActivity(StorefrontActivity.class,
                new Intent(activity, StorefrontActivity.class).putExtra("merchant_id", 500L)).setup();
        // Index 3 is expected to be a BestRedsSection and index 5 a WishlistBand; the casts fail
        // otherwise.
        BestRedsSection reds = (BestRedsSection) storefront.get().bands.get(3);
        waitFor(() -> reds.visible);
        assertTrue(reds.visible);
        assertTrue(reds.adapter.getItemCount() > 5);
        assertTrue(storefront.get().adapter.getItemCount() >= 2);
        WishlistBand wishlist = (WishlistBand) storefront.get().bands.get(5);
        waitFor(() -> wishlist.visible);
        assertTrue(wishlist.visible);
        // Six items: the wishlisted vintages 9600 to 9605; 9606 is not wishlisted.
        assertEquals(6, wishlist.adapter.getItemCount());
        storefront.pause().stop().destroy();
    }

    @Test
    public void offerSubscribeRowSubscribesTheAddressTyped() throws Exception {
        RemoteConfigManager.getInstance().saveOverrides(Collections.singletonMap("offer_subscribe_module", "1"));
        OffersSection band = new OffersSection(adapter, activity, () -> { });
        assertTrue(loadAndWait(band).success);
        View row = shownRow(0);
        ((EditText) row.findViewById(R.id.email)).setText("ann@example.com");
        row.findViewById(R.id.subscribe).performClick();
        TextView text = row.findViewById(R.id.text);
        waitFor(() -> text.getText().toString().contains("ann@example.com"));
        assertEquals(activity.getString(R.string.offer_subscribe_done, "ann@example.com"), text.getText().toString());
        // The backend holds exactly one subscription for the address, with source
        // Offer-subscribe-shop.
        assertEquals(1, backend.store.where("offer_subscriptions", s -> "ann@example.com".equals(s.get("email").getAsString())
                && "Offer-subscribe-shop".equals(s.get("source").getAsString())).size());
    }

    @Test
    public void topBandRefreshKeepsOneCopyOfEachWineWithItsStoredPrice() throws Exception {
        TopBandAdapter band = new TopBandAdapter(adapter, activity, activity.getSupportFragmentManager());
        assertTrue(loadAndWait(band).success);
        // Loading the same band a second time still gives two items, and the first vintage's
        // market price is stored locally.
        assertTrue(SmallBandsTest.load(band).success);
        assertEquals(2, band.adapter.getItemCount());
        assertNotNull(DatabaseHelper.getVintageDao().load(band.adapter.getVintages().get(0).getId()).getPriceAvailability().getMarketPrice());
    }

    @Test
    public void couponCardCopiesTheCodeItShows() throws Exception {
        // shop_markets set to us lets the coupon band load in the us.
        RemoteConfigManager.getInstance().saveOverrides(Collections.singletonMap("shop_markets", "us"));
        Map<String, Object> coupon = new HashMap<>();
        coupon.put("coupon_code", "WINTER5");
        coupon.put("coupon_discount", "$5");
        FirebaseDatabase.getInstance(null, null).getReference("vc_promo_coupon/us").setValue(coupon);
        CouponSection band = new CouponSection(adapter, activity);
        assertTrue(loadAndWait(band).success);
        // The test creates and binds a holder from the outer adapter by hand, without laying out a
        // list.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new android.widget.FrameLayout(activity), adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0);

        coupon.put("coupon_code", "SPRING7");
        // Writing a new code and idling the looper delivers the change, and binding again shows
        // SPRING7; a tap copies it to the clipboard.
        FirebaseDatabase.getInstance(null, null).getReference("vc_promo_coupon/us").setValue(coupon);
        shadowOf(Looper.getMainLooper()).idle();
        adapter.onBindViewHolder(holder, 0);
        assertTrue(((TextView) holder.itemView.findViewById(R.id.clippy)).getText().toString().contains("SPRING7"));
        holder.itemView.performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("SPRING7", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aReloadedCouponCardHearsEachChangeOnceAndACanceledOneNone() throws Exception {
        RemoteConfigManager.getInstance().saveOverrides(Collections.singletonMap("shop_markets", "us"));
        Map<String, Object> coupon = new HashMap<>(Collections.singletonMap("coupon_code", "WINTER5"));
        FirebaseDatabase.getInstance(null, null).getReference("vc_promo_coupon/us").setValue(coupon);
        CouponSection band = new CouponSection(adapter, activity);
        assertTrue(loadAndWait(band).success);
        // A counter in an array, so that the anonymous callback can change it.
        int[] heard = {0};
        band.load2(new app.shoppingcart.BandCallback() {
            @Override
            public void onSuccess() {
                heard[0]++;
            }

            @Override
            public void onError() {
            }
        });
        coupon.put("coupon_code", "SPRING7");
        FirebaseDatabase.getInstance(null, null).getReference("vc_promo_coupon/us").setValue(coupon);
        shadowOf(Looper.getMainLooper()).idle();
        // After load2 and one code change, the extra callback has been called twice.
        assertEquals(2, heard[0]);

        // After cancel, the AUTUMN9 write no longer reaches the band, and its coupon keeps
        // SPRING7.
        band.cancel();
        coupon.put("coupon_code", "AUTUMN9");
        FirebaseDatabase.getInstance(null, null).getReference("vc_promo_coupon/us").setValue(coupon);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SPRING7", band.coupon.coupon_code);
    }
}
