/*
 * Runs the market guide band in a bare RecyclerView on a plain FragmentActivity and walks its
 * steps by clicking rows of its picker lists. setUp seeds the shared backend with wine 92, vintage
 * 9200 and price 9200, sets country us and state ny, and clears the stored guide picks so that the
 * band starts at the colours. tearDown destroys the activity and removes those three records.
 * band() idles the main looper before reading the list's first child, so each lookup sees the
 * views bound after the last click, and shownStep reports which child the band's ViewFlipper
 * shows. A second test checks that with state al the load reports an error.
 */
package app.market.sections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vivino.MainApplication;
import com.soltator.android.CoreApplication;
import com.soltator.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.vintage.band.adapter.StableIdListAdapter;
import backend.BackendServer;

/** The market guide: colour, two tastes, a price range, then the best wines of that pick. */
@RunWith(RobolectricTestRunner.class)
public class GuideBandTest {
    /**
     * Started once for the class and shared by both tests; records put into its store stay there
     * until tearDown removes them.
     */
    static BackendServer backend;
    ActivityController<FragmentActivity> controller;
    FragmentActivity activity;
    StableIdListAdapter adapter;
    RecyclerView list;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendServer.start();
    }

    @Before
    public void setUp() {
        // A bold and fruity red (style 92 is the guide's first for that pair) at 25 dollars in the us.
        backend.store.put("wines", StyleBandsTest.record("id", 92, "name", "Test Zinfandel", "winery_id", 200, "region_id", 100, "style_id", 92, "type_id", 1));
        backend.store.put("vintages", StyleBandsTest.record("id", 9200, "wine_id", 92, "year", "2016", "name", "Test Zinfandel 2016"));
        backend.store.put("prices", StyleBandsTest.record("id", 9200, "vintage_id", 9200, "merchant_id", 500, "amount", 25, "currency", "USD", "type", "vc"));
        MainApplication.getPreferences().edit().putString("pref_key_country", "us").putString("pref_key_state", "ny").commit();
        // Without this removal a test would start from picks saved by an earlier run instead of
        // from the colour step.
        CoreApplication.getPreferences().edit().remove("PREF_KEY_MARKET_GUIDE_SELECTIONS").commit();
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = controller.get();
        // A new adapter and list for each test; the list gets the adapter only inside the test,
        // after the band has loaded.
        adapter = new StableIdListAdapter();
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
    }

    @After
    public void tearDown() {
        // Destroys the activity before the backend records are removed.
        controller.pause().stop().destroy();
        backend.store.remove("wines", 92);
        backend.store.remove("vintages", 9200);
        backend.store.remove("prices", 9200);
    }

    /**
     * The band is the adapter's only item, so its row is child 0 of the list.
     */
    View band() {
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(0);
    }

    /**
     * Clicks the row at position in one picker list; findViewHolderForAdapterPosition returns null
     * for a row that is not laid out, so position must be on screen.
     */
    void pick(int pickerId, int position) {
        RecyclerView picker = band().findViewById(pickerId);
        picker.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Steps are told apart by the id of the flipper's current child, for example
     * R.id.color_picker_container before any pick.
     */
    int shownStep(View band) {
        ViewFlipper flipper = band.findViewById(R.id.view_flipper);
        return flipper.getCurrentView().getId();
    }

    @Test
    public void guideFindsTheWinesOfTheChosenColourTastesAndPriceAndStartsOver() throws Exception {
        GuideBand band = new GuideBand(adapter, activity, activity.getSupportFragmentManager());
        adapter.addItem(band);
        assertTrue(SmallBandsTest.load(band).success);
        // The adapter is set only after the load has succeeded, and setContentView attaches the
        // list so that its rows get laid out.
        list.setAdapter(adapter);
        activity.setContentView(list);

        assertEquals(R.id.color_picker_container, shownStep(band()));
        pick(R.id.recycler_view_color_picker, 0);          // red
        assertEquals(R.id.taste_picker_container, shownStep(band()));
        pick(R.id.recycler_view_taste_characteristics_picker, 0);   // bold
        pick(R.id.recycler_view_taste_characteristics_picker, 1);   // fruity
        // The second taste click moves the band on to the price step.
        assertEquals(R.id.price_range_picker_container, shownStep(band()));
        // Position 1 is the 15 to 30 dollar range, which holds the seeded price of 25.
        pick(R.id.recycler_view_price_range_picker, 1);     // 15 to 30 dollars

        // Polls up to 100 times with 50 ms sleeps, about 5 s in all; on a timeout the loop simply
        // ends and the visibility assertion below fails.
        for (int i = 0; i < 100 && band().findViewById(R.id.wines_container).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
        }
        View shown = band();
        assertEquals(View.VISIBLE, shown.findViewById(R.id.wines_container).getVisibility());
        // Only the seeded vintage 9200 matches red, bold, fruity and 15 to 30 dollars, so the list
        // holds one wine.
        assertEquals(1, band.adapter.getItemCount());
        assertEquals(Long.valueOf(9200L), band.adapter.getVintages().get(0).getId());
        assertTrue(((TextView) shown.findViewById(R.id.subtitle)).getText().toString().contains(activity.getString(R.string.guide_reds)));
        // The picks are saved in preferences, where the taste BOLD appears in the stored string.
        assertTrue(CoreApplication.getPreferences().getString("PREF_KEY_MARKET_GUIDE_SELECTIONS", "").contains("BOLD"));

        // A new load keeps the picks; "change selection" starts over at the colours.
        GuideBand again = new GuideBand(new StableIdListAdapter(), activity, activity.getSupportFragmentManager());
        // The second band has its own adapter and finds both saved tastes on load, so the picks
        // come from preferences and not from the first band's state.
        assertTrue(SmallBandsTest.load(again).success);
        assertEquals(2, again.selections.selectedTasteCharacteristics.size());
        // Clicking change selection returns the flipper to the colours and clears BOLD from the
        // saved picks.
        shown.findViewById(R.id.change_filter_selection).performClick();
        assertEquals(R.id.color_picker_container, shownStep(band()));
        assertFalse(CoreApplication.getPreferences().getString("PREF_KEY_MARKET_GUIDE_SELECTIONS", "").contains("BOLD"));
    }

    @Test
    public void guideNeedsAStateTheUsMarketServes() throws Exception {
        // Overrides the ny state set in setUp; with al the band's load reports an error.
        MainApplication.getPreferences().edit().putString("pref_key_state", "al").commit();
        GuideBand band = new GuideBand(adapter, activity, activity.getSupportFragmentManager());
        assertTrue(SmallBandsTest.load(band).error);
    }
}
