/*
 * Checks the two bands that pick a wine style and show its wines, against records put in the
 * shared backend before each test. setUp adds one style, one wine of it, six vintages with prices
 * and one review by the test user, then sets the user and country preferences. tearDown removes
 * each of those records by the same ids. Each test loads its band through SmallBandsTest.load,
 * idles the main looper once more, and reads the heading from a bound row.
 */
package app.market.sections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.soltator.databasemanager.vivinomodels.UserWineStyle;
import com.android.vivino.MainApplication;
import com.google.gson.JsonObject;
import com.soltator.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.analytics.MarketEvent;
import app.db.DatabaseHelper;
import app.vintage.band.adapter.StableIdListAdapter;
import backend.BackendServer;

/** The style bands: best of a style the user likes, and a style the backend recommends, named as the backend sends it. */
@RunWith(RobolectricTestRunner.class)
public class StyleBandsTest {
    /**
     * STYLE and WINE share the value 90 but are ids in different store tables. USER is used for
     * both the preference and the review.
     */
    static final long USER = 77L, STYLE = 90L, WINE = 90L;
    /**
     * Shared by every test in the class, so setUp and tearDown must put and remove the same ids.
     */
    static BackendServer backend;
    FragmentActivity activity;
    StableIdListAdapter adapter;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendServer.start();
    }

    /**
     * Takes alternating keys and values. For example, record("id", 90L, "name", "x") gives
     * {"id":90,"name":"x"}. A value that is not a Number is cast to String, so any other type
     * throws ClassCastException, and an odd argument count throws ArrayIndexOutOfBoundsException.
     */
    static JsonObject record(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] instanceof Number) o.addProperty((String) pairs[i], (Number) pairs[i + 1]);
            else o.addProperty((String) pairs[i], (String) pairs[i + 1]);
        }
        return o;
    }

    @Before
    public void setUp() {
        // Six wines of a style of this test's own, on sale in the us, one rated 4.5 by the user.
        backend.store.put("styles", record("id", STYLE, "name", "Test Garnacha style"));
        backend.store.put("wines", record("id", WINE, "name", "Test Garnacha", "winery_id", 200, "region_id", 100, "style_id", STYLE, "type_id", 9));
        // Vintage and price ids run from 9500 to 9505, years from 2010 to 2015 and amounts from 20
        // to 25 USD. Each price has the same id as its vintage.
        for (int i = 0; i < 6; i++) {
            backend.store.put("vintages", record("id", 9500 + i, "wine_id", WINE, "year", String.valueOf(2010 + i), "name", "Test Garnacha " + (2010 + i)));
            backend.store.put("prices", record("id", 9500 + i, "vintage_id", 9500 + i, "merchant_id", 500, "amount", 20 + i, "currency", "USD", "type", "vc"));
        }
        // The user's only review is of vintage 9500, rated 4.5.
        backend.store.put("reviews", record("id", 9500, "user_id", USER, "vintage_id", 9500, "rating", 4.5, "created_at", "-1d"));
        // userId must equal USER so the band looks up the review and style rows written for this
        // user.
        MainApplication.getPreferences().edit().putLong("userId", USER).putString("pref_key_country", "us").commit();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        adapter = new StableIdListAdapter();
    }

    @After
    public void tearDown() {
        // Removes exactly the ids that setUp put, so the next test's setUp starts from the same
        // records.
        backend.store.remove("wines", WINE);
        backend.store.remove("styles", STYLE);
        backend.store.remove("reviews", 9500);
        for (int i = 0; i < 6; i++) {
            backend.store.remove("vintages", 9500 + i);
            backend.store.remove("prices", 9500 + i);
        }
    }

    SmallBandsTest.Result load(AbstractBand band) throws Exception {
        adapter.addItem(band);
        SmallBandsTest.Result result = SmallBandsTest.load(band);
        // The extra idle runs work that show2 posted, so rows are bound before the test reads
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    @Test
    public void bestOfStyleShowsTheWinesOfAWellRatedOwnStyleAndNeedsOne() throws Exception {
        BestOfStyleBand none = new BestOfStyleBand(adapter, activity, activity.getSupportFragmentManager(), MarketEvent.AnalyticsEvent.MARKET_ACTION_BAND);
        // Without a UserWineStyle row for the user, the band reports an error.
        assertTrue(load(none).error);

        // The style's name comes with the wines its explore stores.
        UserWineStyle own = new UserWineStyle();
        own.user_id = USER;
        own.style_id = STYLE;
        // The user's own style row has 4 ratings averaging 4.2, which the band accepts.
        own.ratings_count = 4;
        own.ratings_average = 4.2f;
        DatabaseHelper.getUserWineStyleDao().insert(own);

        BestOfStyleBand band = new BestOfStyleBand(adapter, activity, activity.getSupportFragmentManager(), MarketEvent.AnalyticsEvent.MARKET_ACTION_BAND);
        assertTrue(load(band).success);
        // All six vintages of the style are listed, filtered to STYLE.
        assertEquals(6, band.adapter.getItemCount());
        assertEquals(Long.valueOf(STYLE), band.adapter.filterStyleId);
        TextView heading = SmallBandsTest.row(adapter, activity, 0).findViewById(R.id.heading);
        assertEquals(activity.getString(R.string.because_you_like_wine, "Test Garnacha style"), heading.getText().toString());
    }

    @Test
    public void exploreSomethingNewShowsAStyleTheBackendRecommends() throws Exception {
        ExploreSection band = new ExploreSection(adapter, activity, activity.getSupportFragmentManager(), MarketEvent.AnalyticsEvent.MARKET_ACTION_BAND);
        assertTrue(load(band).success);
        // Vintage 9500 is listed first, among all six of the style.
        assertEquals(9500L, (long) band.vintages.get(0).getId());
        assertEquals(6, band.vintages.size());
        TextView heading = SmallBandsTest.row(adapter, activity, 0).findViewById(R.id.heading);
        assertEquals("Test Garnacha style", heading.getText().toString());
    }
}
