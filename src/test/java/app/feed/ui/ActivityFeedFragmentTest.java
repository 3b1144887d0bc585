/*
 * Runs the launcher's feed tab against a local BackendServer holding activity and follow records.
 * It checks what the fragment's adapter, recycler view and database hold after loads, restarts,
 * top-story events, refreshes and group expansion. Each test seeds three review activities and one
 * follow before it runs and removes them afterwards, because the store is shared by the whole
 * class. showFeed builds MainActivity, selects the tab labelled with the feed string, and polls
 * until a user_vintage row arrives. startFeed first stores user 9100 with profile_modified set to
 * true.
 */
package app.feed.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.soltator.databasemanager.othermodels.ActivityObjectType;
import com.android.soltator.databasemanager.vivinomodels.ViewToActivityDao;
import com.android.vivino.jsonModels.ActivityItem;
import com.android.vivino.jsonModels.TopStory;
import com.google.gson.JsonObject;
import com.soltator.android.CoreApplication;
import com.soltator.android.activities.MainActivity;

import org.greenrobot.eventbus.EventBus;
import com.google.android.material.tabs.TabLayout;
import com.soltator.android.R;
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
import java.util.List;
import java.util.function.BooleanSupplier;

import app.db.DatabaseHelper;
import app.jobs.events.FeedRefreshEvent;
import app.jobs.events.TopStoriesEvent;
import app.social.user.ActivityViewHolder;
import backend.BackendServer;
import backend.Store;

/** The feed tab as the launcher shows it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ActivityFeedFragmentTest {

    /**
     * Started once for the class and shared by every test, which reads and writes its store.
     */
    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendServer.start();
    }

    private ActivityController<MainActivity> controller;

    /** Records of its own: user 9100 follows 9202; 9201 has two reviews in a row, 9202 one. */
    @Before
    public void storeRecords() {
        // The three reviews of object 3001 occurred one, two and three days ago; follow record
        // 9001 is the only follow before a test adds more.
        backend.store.put("activities", record(9001, 9201, 1));
        backend.store.put("activities", record(9002, 9201, 2));
        backend.store.put("activities", record(9003, 9202, 3));
        backend.store.put("follows", follow(9001, 9202));
    }

    @After
    public void removeRecords() {
        // controller is set by showFeed, so every test must have shown the feed before this runs.
        controller.pause().stop().destroy();
        // Ids 9001 to 9003 cover the seeded activities and any follow a test adds, such as follow
        // 9002 in the refresh test.
        for (long id = 9001; id <= 9003; id++) {
            backend.store.remove("activities", id);
            backend.store.remove("follows", id);
        }
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 90 seconds, idling the main looper every 20 ms so posted results get
        // handled. It returns without failing on timeout and idles once more so the caller's
        // asserts see the last posted work.
        long end = System.currentTimeMillis() + 90000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static long rowsOf(ActivityFeedFragment feed, ActivityObjectType type) {
        // Counts adapter items of one object type, for example 1 when a single topStories row is
        // shown.
        return feed.adapter.getAllItems().stream().filter(i -> i.object_type == type).count();
    }

    static JsonObject follow(long id, long followed) {
        JsonObject follow = new JsonObject();
        follow.addProperty("id", id);
        follow.addProperty("follower_id", 9100);
        follow.addProperty("followed_id", followed);
        return follow;
    }

    static JsonObject record(long id, long subject, int daysAgo) {
        JsonObject record = new JsonObject();
        record.addProperty("id", id);
        record.addProperty("subject_id", subject);
        record.addProperty("verb", "reviewed");
        record.addProperty("object_type", "user_vintage");
        record.addProperty("object_id", 3001);
        // The time is now minus daysAgo times 86,400,000 ms; for 3 days that is 259,200,000 ms
        // earlier, which the row shows as "3 days ago".
        record.addProperty("occurred_at", Store.format(new Date(System.currentTimeMillis() - daysAgo * 86_400_000L)));
        return record;
    }

    ActivityFeedFragment startFeed() throws InterruptedException {
        // commit writes synchronously, so the user id and flag are stored before the activity
        // reads them.
        CoreApplication.getPreferences().edit().putLong("userId", 9100L).putBoolean("profile_modified", true).commit();
        return showFeed();
    }

    ActivityFeedFragment showFeed() throws InterruptedException {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The feed tab loads once shown; the market is the first tab.
        TabLayout tabs = activity.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // contentEquals compares the tab's CharSequence text with the feed label, so the tab
            // is picked by label rather than by position.
            if (activity.getString(R.string.tab_feed).contentEquals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).select();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the first ActivityFeedFragment among the added fragments; get throws if the tab
        // never created one.
        ActivityFeedFragment feed = (ActivityFeedFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ActivityFeedFragment).findFirst().get();
        waitFor(() -> rowsOf(feed, ActivityObjectType.user_vintage) > 0);
        return feed;
    }

    @Test
    public void reselectingTheFeedTabScrollsItToTheTop() throws Exception {
        ActivityFeedFragment feed = startFeed();
        // Sixty copies of the first feed row make the list long enough that scrolling to position
        // 60 gives an offset above zero.
        for (int i = 0; i < 60; i++) {
            feed.adapter.addItem(feed.adapter.getItem(1));
        }
        feed.adapter.notifyDataSetChanged();
        feed.recyclerView.scrollToPosition(60);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(feed.recyclerView.computeVerticalScrollOffset() > 0);

        TabLayout tabs = controller.get().findViewById(R.id.tabs);
        // Selecting the already selected tab is a reselect; five seconds of looper time let the
        // scroll back to the top finish.
        tabs.getTabAt(tabs.getSelectedTabPosition()).select();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertEquals(0, feed.recyclerView.computeVerticalScrollOffset());
    }

    @Test
    public void theStoredFeedShowsAfterARestartWhenTheBackendHasNothingNewAndPinnedRowsStay() throws Exception {
        // Unlike startFeed, this stores profile_modified as false before the feed is shown.
        CoreApplication.getPreferences().edit().putLong("userId", 9100L).putBoolean("profile_modified", false).commit();
        ActivityFeedFragment feed = showFeed();
        // The shown wine's price was stored with the page.
        waitFor(() -> DatabaseHelper.getPriceAvailabilityDao().load(1010L) != null);
        assertTrue(DatabaseHelper.getPriceAvailabilityDao().load(1010L) != null);
        controller.pause().stop().destroy();

        // Restart with the activity gone from the backend: the stored row still shows.
        backend.store.remove("activities", 9003);
        // The backend's remaining activities come from user 9201, whom 9100 does not follow, so
        // the user_vintage row that showFeed waits for must come from the stored page.
        ActivityFeedFragment again = showFeed();
        // The stored feed also brings back its top stories, above the register-now row.
        assertEquals(ActivityObjectType.topStories, again.adapter.getItem(1).object_type);
        assertEquals(ActivityObjectType.registerNow, again.adapter.getItem(2).object_type);
        // Row order: header at 0, then topStories, registerNow, and the stored 9003 review at 3.
        assertEquals(9003L, again.adapter.getItem(3).id);

        // Both pinned rows stay through refreshes.
        for (int i = 0; i < 2; i++) {
            // After each reset the adapter holds three rows, and the pinned topStories and
            // registerNow rows are not duplicated.
            again.resetHeaderItems();
            assertEquals(3, again.adapter.getItemCount());
        }
        assertEquals(1, rowsOf(again, ActivityObjectType.registerNow));
        assertEquals(1, rowsOf(again, ActivityObjectType.topStories));
    }

    @Test
    public void feedTabLoadsStoresAndShowsTheFriendsActivities() throws Exception {
        ActivityFeedFragment feed = startFeed();

        // User 9100 sees the activities of user 9202, whom 9100 follows: one, 9003.
        assertEquals(ActivityObjectType.header, feed.adapter.getItem(0).object_type);
        // Only 9003 belongs to a followed user. It sits under the header, lastActivityId records
        // it, and exactly one ViewToActivity link is stored for it.
        assertEquals(9003L, feed.adapter.getItem(1).id);
        assertEquals(2, feed.adapter.getItemCount());
        assertEquals(9003L, feed.lastActivityId);
        assertEquals(1, DatabaseHelper.getViewToActivityDao().queryBuilder()
                .where(ViewToActivityDao.Properties.ActivityId.eq(9003L)).count());
        // Laid-out children show that the recycler view drew the rows, not just that the adapter
        // holds them.
        assertTrue(feed.recyclerView.getChildCount() > 0);

        // Top stories go under the header once; a second set is ignored while one is shown.
        TopStory story = new TopStory();
        story.activity = feed.adapter.getItem(1);
        // The first event inserts a topStories row at 1 and pushes 9003 down; the second is
        // ignored, so the count is 3, not 4.
        EventBus.getDefault().post(new TopStoriesEvent(Collections.singletonList(story)));
        EventBus.getDefault().post(new TopStoriesEvent(Collections.singletonList(story)));
        assertEquals(ActivityObjectType.topStories, feed.adapter.getItem(1).object_type);
        assertEquals(3, feed.adapter.getItemCount());
    }

    @Test
    public void aReviewRowShowsTheWinesImageRatingTimeAndPrice() throws Exception {
        ActivityFeedFragment feed = startFeed();
        // 9003: user 9202's review of Grand Vin 2014 (rated 4.0) three days ago; the row is redrawn once its price is stored.
        waitFor(() -> DatabaseHelper.getPriceAvailabilityDao().load(1010L) != null);
        ActivityViewHolder row = (ActivityViewHolder) feed.recyclerView.findViewHolderForAdapterPosition(1);
        // The drawn text is the failure message, so a mismatch shows what the row actually says;
        // it ends with wine, year, rating and the stored price.
        assertTrue(row.messageView.getText().toString(), row.messageView.getText().toString().endsWith("reviewed Grand Vin 2014, rated 4.0 · $39"));
        assertEquals("3 days ago", row.createdView.getText().toString());
        assertNotNull(row.imageView.getDrawable());
    }

    @Test
    public void tappingTheTopStoriesRowShowsItsStoriesInTheFeed() throws Exception {
        ActivityFeedFragment feed = startFeed();
        TopStory story = new TopStory();
        story.activity = feed.adapter.getItem(1);
        EventBus.getDefault().post(new TopStoriesEvent(Collections.singletonList(story)));
        shadowOf(Looper.getMainLooper()).idle();

        // Tapping the topStories row removes it and lists its story's activity 9003 at 1, leaving
        // three rows.
        feed.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(0, rowsOf(feed, ActivityObjectType.topStories));
        assertEquals(9003L, feed.adapter.getItem(1).id);
        assertEquals(3, feed.adapter.getItemCount());
    }

    @Test
    public void refreshReplacesTheStoredPageAndAGroupExpands() throws Exception {
        ActivityFeedFragment feed = startFeed();
        // Following 9201 as well brings that user's two reviews into the next refresh.
        backend.store.put("follows", follow(9002, 9201));
        // A refresh is dropped while the list still loads its next page, as after a swipe.
        waitFor(() -> {
            // tryStart succeeds only when no page load is running, and finishing at once releases
            // the gate again. The loop therefore ends once loading is idle, so the refresh below
            // is not dropped.
            boolean idle = feed.loadGate.tryStart();
            if (idle) feed.loadGate.finish();
            return idle;
        });

        EventBus.getDefault().post(new FeedRefreshEvent());
        // The grouped row and the topStories row arrive separately, so the wait needs both.
        waitFor(() -> rowsOf(feed, ActivityObjectType.grouped) > 0 && rowsOf(feed, ActivityObjectType.topStories) > 0);

        // The refresh also fetched the top stories (one per friend) for the row under the header;
        // user 9201's two reviews in a row come as one grouped row above user 9202's review.
        assertEquals(4, feed.adapter.getItemCount());
        // The topStories row at 1 holds two stories, one per followed user.
        assertEquals(2, ((List<?>) feed.adapter.getItem(1).getObject()).size());
        ActivityItem group = feed.adapter.getItem(2);
        assertEquals(ActivityObjectType.grouped, group.object_type);
        assertEquals(9003L, feed.adapter.getItem(3).id);
        // The refresh dropped the earlier FEED links: each activity is linked once.
        assertEquals(3, DatabaseHelper.getViewToActivityDao().count());

        // Expanding the group replaces it with its two activities in order, 9001 then 9002,
        // raising the count from 4 to 5.
        feed.onItemAction(group);
        assertEquals(5, feed.adapter.getItemCount());
        assertEquals(9001L, feed.adapter.getItem(2).id);
        assertEquals(9002L, feed.adapter.getItem(3).id);
    }
}
