/*
 * Exercises the adventure manager against a BackendServer started once for the class and seeded
 * with one user record whose id matches the userId preference written before each test. Each test
 * starts with the manager's singleton cache cleared, and the test instance registered on the
 * default EventBus. Sync tests queue an AdventureSyncTask and block on the latch, which the
 * SyncCompletedEvent releases. They then read chapters and challenges from the cache and change
 * their unlocked and active flags. From there they either poll the backend store for the progress
 * the manager sent or match challenges against vintages written to the local database. The
 * remaining tests check content parsing and the feature gate without any sync.
 */
package app.adventure.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.android.soltator.databasemanager.vivinomodels.Region;
import com.android.soltator.databasemanager.vivinomodels.User;
import com.android.soltator.databasemanager.vivinomodels.UserStatistics;
import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.android.soltator.databasemanager.vivinomodels.Wine;
import com.android.vivino.MainApplication;
import com.android.vivino.jsonModels.WineAdventure.Action;
import com.android.vivino.jsonModels.WineAdventure.Challenge;
import com.android.vivino.jsonModels.WineAdventure.UserAdventure;
import com.google.gson.JsonObject;
import com.soltator.android.CoreApplication;
import com.soltator.android.R;

import org.commonmark.node.Node;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import adventure.sync.AdventureSyncTask;
import adventure.sync.event.SyncCompletedEvent;
import app.config.RemoteConfigManager;
import app.config.RemoteFlag;
import app.db.DatabaseHelper;
import backend.BackendServer;
import backend.Store;
import soltator.com.wine_adventure.activities.AdventureActivity;
import soltator.com.wine_adventure.models.Default;

/** The adventure cache: sync from the backend, progress sent back, requirement matching and the feature gate. */
@RunWith(RobolectricTestRunner.class)
public class AdventureManagerTest {

    /**
     * One id is used for both the backend user record and the userId preference, so
     * user_adventures records filtered by user_id == USER are the ones these tests produced.
     */
    private static final long USER = 9301L;
    private static BackendServer backend;
    /**
     * JUnit builds a new instance per test method, so each test gets its own latch with count one,
     * and the first completion event releases its await.
     */
    private final CountDownLatch synced = new CountDownLatch(1);

    @BeforeClass
    public static void startBackend() throws Exception {
        // Started once for the whole class, so every test shares the same server and its stored
        // data.
        backend = BackendServer.start();
        JsonObject user = new JsonObject();
        user.addProperty("id", USER);
        user.addProperty("alias", "Adventurer");
        backend.store.put("users", user);
    }

    @Before
    public void signIn() {
        CoreApplication.getPreferences().edit().putLong("userId", USER).commit();
        // Cleared before each test so adventures cached by an earlier test's sync cannot answer
        // lookups before this test's own sync finishes.
        AdventureManager.getInstance().clear();
        // Registered per test and unregistered in stopListening, so a finished test's instance no
        // longer receives events and cannot count down a stale latch.
        EventBus.getDefault().register(this);
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(SyncCompletedEvent event) {
        // Later events after the first leave the count at zero, so only the first sync completion
        // matters.
        synced.countDown();
    }

    @Test
    public void syncFillsTheCacheAndACompletedChallengeReachesTheBackend() throws Exception {
        // The sync runs on the job manager's background thread; await gives up after 30 seconds
        // and returns false, which assertTrue turns into a failure.
        MainApplication.jobManager.addJobInBackground(new AdventureSyncTask());
        assertTrue(synced.await(30, TimeUnit.SECONDS));

        AdventureManager manager = AdventureManager.getInstance();
        UserAdventure adventure = manager.findUserAdventureById(1L);
        assertNotNull(adventure.adventure.chapters);
        // Chapter 12 waits for challenge 111, so only chapter 11's challenges are open.
        assertFalse(manager.findChapter(1L, 12L).unlocked);
        // A preview adventure comes as its summary only, with its images.
        assertNotNull(manager.findUserAdventureById(2L).adventure.image.badge);

        Challenge rate = manager.findChapter(1L, 11L).challenges.get(0);
        // Completing challenge 111 is checked twice: locally through hasCompletedChallenge, and
        // through chapter 12 becoming unlocked. Sending it to the backend happens asynchronously,
        // hence the poll below.
        manager.completeChallenge(adventure, rate);
        assertTrue(AdventureManager.hasCompletedChallenge(111, adventure));
        assertTrue(manager.findChapter(1L, 12L).unlocked);

        // Polls every 50 ms for up to 30 seconds for a progress record of USER whose
        // completed_challenge_ids is non-empty. If none appears, progress stays null and
        // assertNotNull fails.
        long end = System.currentTimeMillis() + 30000;
        JsonObject progress = null;
        while (progress == null && System.currentTimeMillis() < end) {
            progress = backend.store.where("user_adventures", p -> Store.longOf(p, "user_id") == USER).stream()
                    .filter(p -> p.getAsJsonArray("completed_challenge_ids").size() > 0).findFirst().orElse(null);
            Thread.sleep(50);
        }
        assertNotNull(progress);
        assertEquals(111, progress.getAsJsonArray("completed_challenge_ids").get(0).getAsInt());
    }

    @Test
    public void theAdventureScreenShowsTheBackendsVoteCount() throws Exception {
        MainApplication.jobManager.addJobInBackground(new AdventureSyncTask());
        assertTrue(synced.await(30, TimeUnit.SECONDS));
        ActivityController<AdventureActivity> screen = Robolectric.buildActivity(AdventureActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AdventureActivity.class).putExtra("ARG_ADVENTURE_ID", 1L)).setup();
        // The expected text is the adventure_votes format string filled with adventure 1's
        // totalVotes as stored by the backend, so the check ties the screen to backend data rather
        // than to a fixed number.
        assertEquals(screen.get().getString(R.string.adventure_votes, Store.longOf(backend.store.get("adventures", 1L), "totalVotes")),
                ((TextView) screen.get().findViewById(R.id.adventure_votes)).getText().toString());
        // Takes the activity through pause, stop and destroy so it does not outlive the test.
        screen.pause().stop().destroy();
    }

    @Test
    public void countryRequirementMatchesTheWinesRegion() throws Exception {
        MainApplication.jobManager.addJobInBackground(new AdventureSyncTask());
        assertTrue(synced.await(30, TimeUnit.SECONDS));
        AdventureManager manager = AdventureManager.getInstance();
        // Forces chapter 12 open and makes its first challenge active, and deactivates every
        // chapter 11 challenge. This leaves the scan challenge as the only candidate, so a
        // matching count of 1 means exactly that one.
        manager.findChapter(1L, 12L).unlocked = true;
        Challenge scan = manager.findChapter(1L, 12L).challenges.get(0);
        scan.active = true;
        manager.findChapter(1L, 11L).challenges.forEach(c -> c.active = false);

        // Vintage 93011 is stored twice with country es; insertOrReplace overwrites the same rows.
        // Expected results: es with SCAN matches once, fr with SCAN matches none, and es with RATE
        // matches none because the action differs.
        assertEquals(1, manager.findMatchingChallenges(storeVintage(93011L, "es"), Action.SCAN).size());
        assertTrue(manager.findMatchingChallenges(storeVintage(93012L, "fr"), Action.SCAN).isEmpty());
        assertTrue(manager.findMatchingChallenges(storeVintage(93011L, "es"), Action.RATE).isEmpty());
    }

    @Test
    public void aContentLinkOfAnUnknownKindShowsAsPlainContent() {
        // A markdown link whose target is a JSON object with type TASTING; its first parsed node
        // is handed to parseChapterContent, which is expected to fall back to Default.
        Node link = AdventureManager.parseContentItems("[Taste it]({\"type\":\"TASTING\"})").get(0);
        assertTrue(AdventureManager.parseChapterContent(link) instanceof Default);
    }

    @Test
    public void featureNeedsTwoWinesAndTheFlagOrARole() {
        // Expected gate: one user vintage gives off, two give on. A remote override of
        // wine_adventure to 0 turns it off again, and a BETA entry in prefs_user_roles turns it on
        // despite that override.
        storeUser(1);
        assertFalse(AdventureManager.isWineAdventureEnabled());
        storeUser(2);
        assertTrue(AdventureManager.isWineAdventureEnabled());

        RemoteConfigManager.getInstance().saveOverrides(Collections.singletonMap(RemoteFlag.wine_adventure.name(), "0"));
        assertFalse(AdventureManager.isWineAdventureEnabled());
        CoreApplication.getPreferences().edit().putStringSet("prefs_user_roles", new HashSet<>(Collections.singleton("BETA"))).commit();
        assertTrue(AdventureManager.isWineAdventureEnabled());
    }

    /**
     * Both rows use the fixed id USER and insertOrReplace, so calling this again replaces the
     * vintages count instead of adding a second user.
     */
    private static void storeUser(int vintages) {
        User user = new User();
        user.setId(USER);
        DatabaseHelper.getUserDao().insertOrReplace(user);
        UserStatistics statistics = new UserStatistics();
        statistics.setId(USER);
        statistics.setUser_vintages_count(vintages);
        DatabaseHelper.getUserStatisticsDao().insertOrReplace(statistics);
    }

    /**
     * Region, wine and vintage share one id, with wine pointing at the region and vintage at the
     * wine, so the vintage resolves to the given country. The vintage is reloaded through the DAO
     * so the returned object is the stored row.
     */
    private static Vintage storeVintage(long id, String country) {
        Region region = new Region();
        region.setId(id);
        region.setCountry(country);
        DatabaseHelper.getRegionDao().insertOrReplace(region);
        Wine wine = new Wine();
        wine.setId(id);
        wine.setRegion_id(id);
        DatabaseHelper.getWineDao().insertOrReplace(wine);
        Vintage vintage = new Vintage();
        vintage.setId(id);
        vintage.setWine_id(id);
        DatabaseHelper.getVintageDao().insertOrReplace(vintage);
        return DatabaseHelper.getVintageDao().load(id);
    }
}
