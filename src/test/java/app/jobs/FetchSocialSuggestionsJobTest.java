/*
 * Tests FetchSocialSuggestionsJob by running it through MainApplication's job manager against a
 * BackendServer, with a Facebook access token set for the signed-in user. The test instance
 * registers on EventBus before each test and unregisters after it. onEvent puts every
 * ActivitySuggestion into a blocking queue, which the tests poll with a 15-second timeout. After
 * each test the job manager is stopped and waited for on another thread, so no job outlives the
 * test. The first test checks the suggested vintage ids and the rows stored for the suggested
 * friend. The second seeds extra users and activities, then checks the list that a launcher
 * started later shows in its feed.
 */
package app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.soltator.databasemanager.vivinomodels.User;
import com.android.soltator.databasemanager.vivinomodels.UserVintage;
import com.android.soltator.databasemanager.vivinomodels.UserVintageDao;
import com.android.vivino.MainApplication;
import com.facebook.AccessToken;
import com.soltator.android.CoreApplication;
import com.soltator.android.activities.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import app.db.DatabaseHelper;
import app.feed.ui.ActivityFeedFragment;
import app.jobs.events.ActivitySuggestion;
import app.location.ActivityStore;
import backend.BackendServer;
import backend.Store;
import com.google.gson.JsonParser;

/** Suggestions from the user's Facebook friends, through the job manager against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FetchSocialSuggestionsJobTest {

    /**
     * Filled on whichever thread EventBus delivers on, and read by the test thread through poll
     * with a timeout.
     */
    private final BlockingQueue<ActivitySuggestion> suggestions = new LinkedBlockingQueue<>();

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    @Before
    public void signIn() {
        // Ana (user 1, Facebook fb-1) follows Cleo; Ben is active, rated three wines and is not followed.
        CoreApplication.getPreferences().edit().putLong("userId", 1L).putString("facebook_user_id", "fb-1").commit();
        // The job needs a current access token to fetch friends; it is set for Facebook id fb-1,
        // matching the preference above.
        AccessToken.setCurrentAccessToken(new AccessToken("token", "app", "fb-1"));
        // Registration comes before any job is queued, so no suggestion posted during the test is
        // missed.
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() throws InterruptedException {
        // Clearing the token keeps it from reaching the next test.
        AccessToken.setCurrentAccessToken(null);
        EventBus.getDefault().unregister(this);
        // The wait runs on a thread of its own, joined for at most 15 seconds, because the job
        // manager will not wait on the main thread.
        Thread t = new Thread(MainApplication.jobManager::stopAndWaitUntilConsumersAreFinished);
        t.start();
        t.join(15000);
    }

    @Subscribe
    public void onEvent(ActivitySuggestion suggestion) {
        suggestions.add(suggestion);
    }

    @Test
    public void latestWinesOfAnUnfollowedActiveFriendAreStoredAndSuggested() throws Exception {
        MainApplication.jobManager.addJobInBackground(new FetchSocialSuggestionsJob(true, true));
        // poll returns null after 15 seconds without a suggestion.
        ActivitySuggestion suggestion = suggestions.poll(15, TimeUnit.SECONDS);
        assertEquals("Ben Hale", suggestion.user.getAlias());
        List<Long> vintages = Arrays.asList(1000L, 1010L, 1020L);
        // The vintage ids must come in the order 1000, 1010, 1020, and ActivityStore must hold the
        // same list.
        assertEquals(vintages, suggestion.vintageIds);
        assertEquals(vintages, ActivityStore.activityIds);
        // Ben's wines are stored as his, each with its vintage.
        List<UserVintage> stored = DatabaseHelper.getUserVintageDao().queryBuilder()
                .where(UserVintageDao.Properties.User_id.eq(2L)).orderAsc(UserVintageDao.Properties.Vintage_id).list();
        assertEquals(3, stored.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(vintages.get(i), stored.get(i).getVintage_id());
            // Every stored wine must also have its vintage row stored.
            assertTrue(DatabaseHelper.getVintageDao().load(vintages.get(i)) != null);
        }
    }

    @Test
    public void suggestionsOfTheFirstStartReachTheFeedThatSubscribesLaterWholeWhicheverComesLast() throws Exception {
        // Fay (9400, fb-9400) is friends with Ben and with Dan and Eve, who were active lately; she follows none.
        Store store = BackendServer.start().store;
        // JsonParser.parseString reads leniently, so unquoted keys and single-quoted strings
        // parse. Fay lists fb-2, fb-4 and fb-9402 as friends.
        store.put("users", JsonParser.parseString("{id:9400,alias:'Fay Moor',facebook_id:'fb-9400',facebook_friends:['fb-2','fb-4','fb-9402']}").getAsJsonObject());
        store.put("users", JsonParser.parseString("{id:9402,alias:'Eve Lind',facebook_id:'fb-9402',visibility:'all'}").getAsJsonObject());
        for (long subject : new long[]{4, 9402}) {
            // Activity ids are 9400 + subject % 10. Subject 4 gives 9404 and subject 9402 gives
            // 9402, so both friends show recent activity.
            store.put("activities", JsonParser.parseString("{id:" + (9400 + subject % 10) + ",subject_id:" + subject + ",occurred_at:'" + Store.now() + "'}").getAsJsonObject());
        }
        CoreApplication.getPreferences().edit().putLong("userId", 9400L).putString("facebook_user_id", "fb-9400").commit();
        // Both suggestions wait, sticky, for the feed of the launcher that starts after the job.
        MainApplication.jobManager.addJobInBackground(new FetchSocialSuggestionsJob(true, true));
        // Waits only for the first suggestion. The feed checked below must still receive all of
        // the job's suggestions.
        assertNotNull(suggestions.poll(15, TimeUnit.SECONDS));
        AccessToken.setCurrentAccessToken(null);

        // The launcher starts only after the job has posted, so the feed subscribes late.
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ActivityFeedFragment feed = (ActivityFeedFragment) launcher.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ActivityFeedFragment).findFirst().get();
        // Item 1 of the feed's adapter holds the suggested users. The assertion checks both the
        // names and their order.
        assertEquals(Arrays.asList("Ben Hale", "Dan Roy", "Eve Lind"), ((List<User>) feed.adapter.getItem(1).getObject()).stream()
                .map(User::getAlias).collect(Collectors.toList()));
        launcher.pause().stop().destroy();
        // Ids 9400, 9402 and 9404 cover Fay and Eve as users and the two activity ids. Removing
        // each from both tables leaves the store as it was before this test.
        for (long id : new long[]{9400, 9402, 9404}) {
            store.remove("users", id);
            store.remove("activities", id);
        }
    }
}
