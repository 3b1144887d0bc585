/*
 * Runs the launcher under Robolectric against BackendServer and checks the market tab: which bands
 * its adapter holds, which of them turn visible once their loads end, and how they rebuild after a
 * change of state or country, an explore link, a second scan or a forced refresh. setUp signs in
 * user 3 in New York before each test, and each test builds the launcher into the shared field and
 * polls with waitFor. waitFor runs the main looper between sleeps so background results reach the
 * views. tearDown puts user 3 back in New York on the backend and stops the job consumers, so the
 * next test starts from the same state.
 */
package com.soltator.android.marketsection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.vivino.MainApplication;
import com.google.android.material.tabs.TabLayout;
import com.soltator.android.R;
import com.soltator.android.activities.MainActivity;

import com.google.gson.JsonObject;
import com.android.soltator.databasemanager.vivinomodels.UserVintage;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import app.core.base.data.requests.SearchFilters;
import app.db.DatabaseHelper;
import app.market.sections.SimilarToLastScannedSection;
import app.api.ApiProvider;
import app.db.DatabaseHelper;
import app.jobs.UserRefreshEvent;
import app.market.sections.EditorialTopList;
import app.market.sections.GuideBand;
import app.market.sections.TakeoverExploreSection;
import app.market.sections.TopBandAdapter;
import app.market.sections.TopListsAdapter;
import app.shoppingcart.BandCallback;
import h.x.a.b;
import backend.BackendServer;

/** The market tab as the launcher shows it, and its refresh after a change of state. */
@RunWith(RobolectricTestRunner.class)
public class MarketSectionFragmentTest {
    /**
     * Every test must set this, since tearDown pauses and destroys it unconditionally.
     */
    ActivityController<MainActivity> launcher;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Started once for the class; tests that call start() again use the server it returns to
        // change its store.
        BackendServer.start();
    }

    @Before
    public void setUp() {
        // Signed in as user 3, who lives in New York.
        MainApplication.getPreferences().edit().putLong("userId", 3L).putString("pref_key_country", "us").putString("pref_key_state", "ny").commit();
    }

    @After
    public void tearDown() throws Exception {
        // Tests move user 3 to California or Germany on the backend; this sends state ny and
        // country us back.
        JsonObject home = state("ny");
        home.addProperty("country", "us");
        ApiProvider.getApi().updateUserSettings(3, home).execute();
        launcher.pause().stop().destroy();
        // This runs on its own thread, joined for at most 15 s, so stopping the consumers cannot
        // hang the teardown.
        Thread t = new Thread(MainApplication.jobManager::stopAndWaitUntilConsumersAreFinished);
        t.start();
        t.join(15000);
    }

    private static JsonObject state(String state) {
        JsonObject settings = new JsonObject();
        settings.addProperty("state", state);
        return settings;
    }

    /**
     * At most 1800 rounds of 50 ms, about 90 s; each round sleeps, then runs whatever is queued on
     * the main looper. It returns quietly on timeout, so callers assert the condition again.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1800 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static <T> T band(MarketSectionFragment market, Class<T> type) {
        // Scans the market adapter's items in order and returns the first of that type, or null
        // when there is none.
        for (b item : market.adapter.items) {
            if (type.isInstance(item)) return type.cast(item);
        }
        return null;
    }

    @Test
    public void marketTabBuildsItsBandsAndShowsTheOnesThatLoadThenReloadsForANewState() throws Exception {
        com.soltator.android.CoreApplication.getPreferences().edit().putBoolean(app.usp.UspActivity.PREF_SEEN, true).commit();
        launcher = Robolectric.buildActivity(MainActivity.class).setup();
        // The first fragment the manager holds is expected to be the market tab; the instanceof
        // check fails the test otherwise.
        Fragment first = launcher.get().getSupportFragmentManager().getFragments().get(0);
        assertTrue(first instanceof MarketSectionFragment);
        MarketSectionFragment market = (MarketSectionFragment) first;
        GuideBand guide = band(market, GuideBand.class);
        EditorialTopList editorial = band(market, EditorialTopList.class);
        waitFor(() -> guide.visible && editorial.visible);
        assertTrue(guide.visible);
        assertTrue(editorial.visible);
        assertTrue(market.adapter.getItemCount() >= 2);
        // Reference equality: the recycler view shows this very adapter.
        assertTrue(market.recyclerView.getAdapter() == market.adapter);

        // The user moves to California: the user refresh (as the profile runs it) stores the new
        // state and tells of it, and the market reloads its bands and runs the market refresh job,
        // whose reload event starts the market band's search over at its first page.
        SearchFilters.current.page = 3;
        // Only the backend learns of the move; the background UserRefreshEvent job then brings
        // state ca into the preferences.
        ApiProvider.getApi().updateUserSettings(3, state("ca")).execute();
        MainApplication.jobManager.addJobInBackground(new UserRefreshEvent());
        waitFor(() -> "ca".equals(MainApplication.getPreferences().getString("pref_key_state", null)) && !market.needsRefresh);
        assertFalse(market.needsRefresh);
        // The page was set to 3 above, so a 0 here shows the reload's search started over.
        waitFor(() -> SearchFilters.current.page == 0);
        assertEquals(0, SearchFilters.current.page);
        waitFor(() -> market.marketItem.visible);
        assertTrue(market.marketItem.visible);
    }

    @Test
    public void aCountryChangeSeenOnTheProfileTabReloadsTheMarketForThatCountry() throws Exception {
        com.soltator.android.CoreApplication.getPreferences().edit().putBoolean(app.usp.UspActivity.PREF_SEEN, true).commit();
        launcher = Robolectric.buildActivity(MainActivity.class).setup();
        // Merchant 500 in the database marks that the first merchants load has ended.
        waitFor(() -> DatabaseHelper.getMerchantDao().load(500L) != null);

        // User 3 moves to Germany; the Profile tab, tapped, reads the user again.
        JsonObject germany = new JsonObject();
        germany.addProperty("country", "de");
        ApiProvider.getApi().updateUserSettings(3, germany).execute();
        ((TabLayout) launcher.get().findViewById(R.id.tabs)).getTabAt(2).select();
        // The merchants band asks again with country_code=de: the German merchant comes.
        waitFor(() -> DatabaseHelper.getMerchantDao().load(501L) != null);
        // The Profile tab's read of the user stored the new country in the preferences.
        assertEquals("de", MainApplication.getPreferences().getString("pref_key_country", null));
        assertNotNull(DatabaseHelper.getMerchantDao().load(501L));
    }

    @Test
    public void exploreLinkPutsItsTakeoverBandSecondInTheMarketTabsOwnList() throws Exception {
        // %20 in the title decodes to a space, so the heading reads Rioja week; hint carries the
        // image URL the band reports.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("soltator://explore?wine_type_ids=1&title=Rioja%20week&hint=https://images.example/rioja.jpg"));
        launcher = Robolectric.buildActivity(MainActivity.class, link).setup();
        MarketSectionFragment market = (MarketSectionFragment) launcher.get().getSupportFragmentManager().getFragments().get(0);
        // Index 1 is the second item; the cast fails the test if any other band sits there.
        TakeoverExploreSection takeover = (TakeoverExploreSection) market.adapter.items.get(1);
        assertEquals("Rioja week", takeover.getHeading(null));
        assertEquals("https://images.example/rioja.jpg", takeover.getImageUrl());
        // The band's host is the market adapter itself, so its rows live in the market tab's own
        // list.
        assertTrue(takeover.host == market.adapter);
        waitFor(() -> takeover.visible);
        assertTrue(takeover.visible);
        assertTrue(market.recyclerView.getAdapter() == market.adapter);
        // The band's own adapter holds vintages, so its search returned results.
        assertFalse(takeover.adapter.getVintages().isEmpty());
    }

    /** The launcher's scan link to a copy of the label of that vintage (stubs/backend/labels). */
    private static Intent scanLink(long vintageId) throws Exception {
        // Named after the vintage id; Files.copy throws if that file already exists, so each
        // vintage can be linked at most once per test.
        File photo = new File(com.soltator.android.CoreApplication.instance.getFilesDir(), vintageId + ".png");
        Files.copy(Paths.get("stubs/backend/labels/" + vintageId + ".png"), photo.toPath());
        return new Intent(Intent.ACTION_VIEW, new Uri.Builder().scheme("soltator").authority("scan")
                .appendQueryParameter("scan_label_url", Uri.fromFile(photo).toString()).appendQueryParameter("scan_mode", "SINGLE").build());
    }

    /** The user's wine of a matched scan of that vintage, once the backend's user vintage is joined to it. */
    private static boolean matched(long vintageId) {
        for (UserVintage wine : DatabaseHelper.getUserVintageDao().loadAll()) {
            // Long.valueOf(...).equals is false for a null vintage id; a null own id means the row
            // is not yet joined to the backend's user vintage.
            if (Long.valueOf(vintageId).equals(wine.getVintage_id()) && wine.getId() != null) return true;
        }
        return false;
    }

    @Test
    public void aSecondScanRebuildsTheScanBandsForTheNewestScan() throws Exception {
        JsonObject user = new JsonObject();
        // A user 9510 in the US is put into the backend's users store and signed in in place of
        // setUp's user 3.
        user.addProperty("id", 9510L);
        user.addProperty("country", "us");
        BackendServer.start().store.put("users", user);
        MainApplication.getPreferences().edit().putLong("userId", 9510L).commit();
        launcher = Robolectric.buildActivity(MainActivity.class, scanLink(1010)).setup();
        MarketSectionFragment market = (MarketSectionFragment) launcher.get().getSupportFragmentManager().getFragments().get(0);
        waitFor(() -> matched(1010));
        // The first scan is matched before the second is sent, so the second one's user vintage
        // comes later; pause and resume take the launcher off the market and back onto it.
        launcher.pause().resume();
        // The second scan is the newest (its user vintage has the highest id): back on the market,
        // the bands are built anew and the scan band shows wines like it.
        launcher.newIntent(scanLink(1000));
        waitFor(() -> matched(1000));
        launcher.pause().resume();
        // band(...) is called inside the lambda, so each round reads the scan band of the rebuilt
        // list.
        waitFor(() -> band(market, SimilarToLastScannedSection.class).visible);
        SimilarToLastScannedSection scanned = band(market, SimilarToLastScannedSection.class);
        assertTrue(scanned.visible);
        // This is the vintage of the newer scan, 1000, not of the first one, 1010.
        assertEquals(Long.valueOf(1000), scanned.lastScannedVintage.getVintage_id());
    }

    @Test
    public void exploreLinkToTheRunningLauncherShowsItsBandSecond() throws Exception {
        com.soltator.android.CoreApplication.getPreferences().edit().putBoolean(app.usp.UspActivity.PREF_SEEN, true).commit();
        launcher = Robolectric.buildActivity(MainActivity.class).setup();
        MarketSectionFragment market = (MarketSectionFragment) launcher.get().getSupportFragmentManager().getFragments().get(0);
        // The bands after the first are shown, and laid out, before the link comes.
        TopBandAdapter top = band(market, TopBandAdapter.class);
        waitFor(() -> top.visible);
        // idleFor moves the main looper's clock on by a second, running delayed tasks such as
        // layout passes.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        // newIntent hands the link to the launcher already running instead of building a new one.
        launcher.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("soltator://explore?wine_type_ids=1&title=Rioja%20week")));
        TakeoverExploreSection takeover = (TakeoverExploreSection) market.adapter.items.get(1);
        waitFor(() -> takeover.visible);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // findViewHolderForAdapterPosition finds only rows already laid out, which is why the
        // looper was idled for a second first.
        TextView heading = market.recyclerView.findViewHolderForAdapterPosition(market.adapter.a(takeover, 0)).itemView.findViewById(R.id.heading);
        assertEquals("Rioja week", heading.getText().toString());
    }

    /** Waits, without running the main thread, until the band's next load has ended. */
    private static void loadEnded(app.market.sections.AbstractBand band, BandCallback before) throws InterruptedException {
        // Up to 600 rounds of 50 ms, about 30 s, until the band's callback is no longer the one it
        // had before.
        for (int i = 0; i < 600 && band.callback == before; i++) Thread.sleep(50);
        // Taking the band's lock waits for any thread still holding it, so the check sees the band
        // after that thread leaves.
        synchronized (band) {
            assertTrue(band.callback != before);
        }
    }

    @Test
    public void aCountryWithoutTopListsHidesTheShownTopListBandsOnlyWithTheListsNotice() throws Exception {
        com.soltator.android.CoreApplication.getPreferences().edit().putBoolean(app.usp.UspActivity.PREF_SEEN, true).commit();
        launcher = Robolectric.buildActivity(MainActivity.class).setup();
        MarketSectionFragment market = (MarketSectionFragment) launcher.get().getSupportFragmentManager().getFragments().get(0);
        TopListsAdapter vc = band(market, TopListsAdapter.class);
        EditorialTopList editorial = band(market, EditorialTopList.class);
        waitFor(() -> vc.visible && editorial.visible);
        // These are the callbacks in place now; a new one on each band marks that its reload's
        // load has ended.
        BandCallback vcBefore = vc.callback, editorialBefore = editorial.callback;

        // User 3 moves to Germany, where the store has no "vc" or "editorial" lists. The reload's
        // loads of the two bands wait until the Profile tab's refresh has started it (its market
        // search starts over at page 0).
        JsonObject germany = new JsonObject();
        germany.addProperty("country", "de");
        ApiProvider.getApi().updateUserSettings(3, germany).execute();
        // A page other than 0, so the reset to 0 shows that the refresh has started.
        SearchFilters.current.page = 3;
        // Holding vc's lock through the tap and the wait holds back any of vc's code that locks
        // the band until the page is 0.
        synchronized (vc) {
            ((TabLayout) launcher.get().findViewById(R.id.tabs)).getTabAt(2).select();
            waitFor(() -> SearchFilters.current.page == 0);
        }
        // The row count once the reload has started, before the two loads end.
        int shown = market.adapter.getItemCount();
        loadEnded(vc, vcBefore);
        loadEnded(editorial, editorialBefore);
        // Both loads found nothing; the market list still counts their rows until it hears of it.
        assertEquals(shown, market.adapter.getItemCount());
        // Then they hide, and the list lays itself out again without a throw on the main thread.
        waitFor(() -> !vc.visible && !editorial.visible);
        assertFalse(vc.visible || editorial.visible);
    }

    @Test
    public void aRefreshThatPicksAnotherTopBandListShowsThatListsName() throws Exception {
        // List 94 is an editorial_marketing list for the US with vintages 1001 and 1000; it goes
        // into the backend's top_lists store so a refresh can pick a list other than the first
        // one.
        JsonObject spring = new JsonObject();
        spring.addProperty("id", 94);
        spring.addProperty("type", "editorial_marketing");
        spring.addProperty("country", "us");
        spring.addProperty("name", "Spring sparklers");
        spring.add("vintage_ids", new com.google.gson.Gson().toJsonTree(new long[]{1001, 1000}));
        BackendServer backend = BackendServer.start();
        backend.store.put("top_lists", spring);
        try {
            com.soltator.android.CoreApplication.getPreferences().edit().putBoolean(app.usp.UspActivity.PREF_SEEN, true).commit();
            launcher = Robolectric.buildActivity(MainActivity.class).setup();
            MarketSectionFragment market = (MarketSectionFragment) launcher.get().getSupportFragmentManager().getFragments().get(0);
            TopBandAdapter top = band(market, TopBandAdapter.class);
            waitFor(() -> top.visible);
            long first = top.topList.getId();
            // At most 20 forced refreshes, each waited out by loadEnded, until the top band holds
            // a list with another id.
            for (int i = 0; i < 20 && top.topList.getId() == first; i++) {
                BandCallback before = top.callback;
                market.refresh(true);
                loadEnded(top, before);
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            // The row at the top band's position, laid out during the second idled above.
            TextView title = market.recyclerView.findViewHolderForAdapterPosition(top.position()).itemView.findViewById(R.id.title);
            assertTrue(top.topList.getId() != first);
            assertEquals(top.topList.getName(), title.getText().toString());
        } finally {
            // This sits in finally, so list 94 leaves the store even when an assertion fails, and
            // later tests see the store without it.
            backend.store.remove("top_lists", 94);
        }
    }
}
