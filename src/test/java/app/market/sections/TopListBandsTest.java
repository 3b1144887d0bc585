/*
 * Robolectric tests render the computational (price-level) and editorial top-list bands against
 * BackendServer fixtures and check their buttons, wines, cached lists and the screens they open.
 * setUp sets the country to "us" and removes the saved "market_toplist_level", so each test starts
 * with no saved level. showRow adds a band, requires its load to succeed, binds adapter row 0 and
 * sets it as the activity's content. waitFor then polls until asynchronous work has updated the
 * row. assertOpensTopList reads the next started activity and checks it is TopListActivity with
 * the expected list id.
 */
package app.market.sections;

import android.content.Intent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vivino.MainApplication;
import com.soltator.android.R;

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
import java.util.function.BooleanSupplier;

import app.config.RemoteConfigManager;
import app.db.DatabaseHelper;
import app.vintage.band.adapter.EditorialVintageAdapter;
import app.vintage.band.adapter.StableIdListAdapter;
import app.vintages.VintageViewHolder;
import app.toplist.TopListActivity;
import backend.BackendServer;

/** The top-list bands: price-level top lists and editorial top lists with read more. */
@RunWith(RobolectricTestRunner.class)
public class TopListBandsTest {
    ActivityController<FragmentActivity> controller;
    FragmentActivity activity;
    StableIdListAdapter adapter;

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    @Before
    public void setUp() {
        MainApplication.getPreferences().edit().putString("pref_key_country", "us").remove("market_toplist_level").commit();
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = controller.get();
        adapter = new StableIdListAdapter();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 1500 times at 50 ms, about 75 s, and idles the main looper each round. It
        // does not assert itself, so callers follow it with their own assertion.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    View showRow(AbstractBand band) throws Exception {
        adapter.addItem(band);
        assertTrue(SmallBandsTest.load(band).success);
        View row = SmallBandsTest.row(adapter, activity, 0);
        // Makes the bound row the activity's content view before the looper is idled and the row
        // is inspected.
        activity.setContentView(row);
        shadowOf(Looper.getMainLooper()).idle();
        return row;
    }

    @Test
    public void computationalTopListShowsTheLevelThereIsAndItsPricedWines() throws Exception {
        ComputationalTopListAdapter band = new ComputationalTopListAdapter(adapter, activity, activity.getSupportFragmentManager());
        View row = showRow(band);
        // Only level 1 exists: its button alone shows, and the row picks it as the saved level 2 is empty.
        assertEquals(View.VISIBLE, row.findViewById(R.id.level1).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.level2).getVisibility());
        assertEquals("$", ((TextView) row.findViewById(R.id.level1)).getText().toString());
        // The level buttons come back enabled only after the picked level's list has loaded, so
        // this wait marks the end of that load.
        waitFor(() -> row.findViewById(R.id.level1).isEnabled());
        assertTrue(row.findViewById(R.id.level1).isEnabled());
        // Picking level 1, the only level present, stores its index 0 in "market_toplist_level".
        assertEquals(0, MainApplication.getPreferences().getInt("market_toplist_level", -1));
        assertEquals("Best reds under 30", ((TextView) row.findViewById(R.id.description)).getText().toString());
        assertEquals(2, ((RecyclerView) row.findViewById(R.id.wines)).getAdapter().getItemCount());
        // Loading the list also writes vintage 1000's market price into the local
        // price-availability table.
        assertNotNull(DatabaseHelper.getPriceAvailabilityDao().load(1000L).getMarketPrice());

        row.findViewById(R.id.description).performClick();
        // Clicking the description opens the list shown, top list 90.
        assertOpensTopList(90L);
    }

    @Test
    public void aLevelWhoseListFailsToLoadTurnsTheButtonsBackOn() throws Exception {
        // Gives access to the backend store. Top list 94 is added at level 2 and stays there only
        // until the band has loaded.
        BackendServer backend = BackendServer.start();
        backend.store.put("top_lists", StyleBandsTest.record("id", 94, "type", "computational", "country", "us", "name", "Gone", "level", 2));
        ComputationalTopListAdapter band = new ComputationalTopListAdapter(adapter, activity, activity.getSupportFragmentManager());
        adapter.addItem(band);
        assertTrue(SmallBandsTest.load(band).success);
        // The saved level 2 is picked when the row is made, and its list is gone by then.
        backend.store.remove("top_lists", 94);
        View row = SmallBandsTest.row(adapter, activity, 0);
        waitFor(() -> row.findViewById(R.id.level2).isEnabled());
        assertTrue(row.findViewById(R.id.level2).isEnabled());
    }

    void assertOpensTopList(long id) {
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(id, list.getLongExtra(TopListActivity.EXTRA_TOP_LIST_ID, 0L));
    }

    @Test
    public void editorialTopListRowsShowTheirWinesAndReadMore() throws Exception {
        // The list's wine is sold in the user's market too, so its card is not marked unavailable.
        BackendServer backend = BackendServer.start();
        // Adds an $18 USD price from merchant 500 for vintage 1020, the wine on the editorial
        // list.
        backend.store.put("prices", StyleBandsTest.record("id", 9020, "vintage_id", 1020, "merchant_id", 500, "amount", 18, "currency", "USD", "type", "vc"));
        RemoteConfigManager.getInstance().saveOverrides(Collections.singletonMap("perfect_bottle_max_wines_to_check", "0"));
        EditorialTopList band = new EditorialTopList(adapter, activity, activity.getSupportFragmentManager());
        View row = showRow(band);
        assertEquals("Summer whites", ((TextView) row.findViewById(R.id.title)).getText().toString());
        RecyclerView wines = row.findViewById(R.id.wines);
        // Waits until the inner adapter is set and vintage 1020's price record exists locally.
        // Only then is the backend price removed, so the card is checked against the stored
        // record.
        waitFor(() -> wines.getAdapter() != null && DatabaseHelper.getPriceAvailabilityDao().load(1020L) != null);
        backend.store.remove("prices", 9020);
        assertEquals(1, wines.getAdapter().getItemCount());
        EditorialVintageAdapter cards = (EditorialVintageAdapter) wines.getAdapter();
        VintageViewHolder card = cards.onCreateViewHolder(wines, 0);
        cards.onBindViewHolder(card, 0);
        // An empty availability label means the card is not marked unavailable.
        assertEquals("", card.availabilityLabel.getText().toString());
        // Loading the editorial band caches list 91 in the static toplistCache.
        assertTrue(EditorialTopList.toplistCache.containsKey(91L));
        row.findViewById(R.id.title).performClick();
        assertOpensTopList(91L);

        // Read more opens a dialog titled with the list's name.
        row.findViewById(R.id.read_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals("Summer whites", title.getText().toString());
    }
}
