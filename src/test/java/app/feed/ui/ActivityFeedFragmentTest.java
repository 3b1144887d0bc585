package app.feed.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.soltator.databasemanager.othermodels.ActivityObjectType;
import com.android.soltator.databasemanager.vivinomodels.ViewToActivityDao;
import com.android.vivino.jsonModels.ActivityItem;
import com.android.vivino.jsonModels.TopStory;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.soltator.android.CoreApplication;
import com.soltator.android.R;
import com.soltator.android.activities.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.db.DatabaseHelper;
import app.jobs.events.FeedRefreshEvent;
import app.jobs.events.TopStoriesEvent;
import backend.BackendServer;

/** The feed tab as the launcher shows it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ActivityFeedFragmentTest {

    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendServer.start();
    }

    @After
    public void removeRecords() {
        backend.store.remove("follows", 9001);
        backend.store.remove("activities", 9001);
        backend.store.remove("activities", 9002);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static long rowsOf(ActivityFeedFragment feed, ActivityObjectType type) {
        return feed.adapter.getAllItems().stream().filter(i -> i.object_type == type).count();
    }

    static JsonObject record(long id, long subject, String occurredAt) {
        JsonObject record = new JsonObject();
        record.addProperty("id", id);
        record.addProperty("subject_id", subject);
        record.addProperty("verb", "reviewed");
        record.addProperty("object_type", "user_vintage");
        record.addProperty("object_id", 3001);
        record.addProperty("occurred_at", occurredAt);
        return record;
    }

    ActivityFeedFragment startFeed() throws InterruptedException {
        CoreApplication.getPreferences().edit().putLong("userId", 1L).putBoolean("profile_modified", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(activity.getString(R.string.tab_feed), tabs.getTabAt(0).getText().toString());
        ActivityFeedFragment feed = (ActivityFeedFragment) activity.getSupportFragmentManager().getFragments().get(0);
        waitFor(() -> rowsOf(feed, ActivityObjectType.user_vintage) > 0);
        return feed;
    }

    @Test
    public void feedTabLoadsStoresAndShowsTheFriendsActivities() throws Exception {
        ActivityFeedFragment feed = startFeed();

        // User 1 sees own activities and those of user 3, whom user 1 follows: one, 5003.
        assertEquals(ActivityObjectType.header, feed.adapter.getItem(0).object_type);
        assertEquals(5003L, feed.adapter.getItem(1).id);
        assertEquals(2, feed.adapter.getItemCount());
        assertEquals(5003L, feed.lastActivityId);
        assertEquals(1, DatabaseHelper.getViewToActivityDao().queryBuilder()
                .where(ViewToActivityDao.Properties.ActivityId.eq(5003L)).count());
        assertTrue(feed.recyclerView.getChildCount() > 0);

        // Top stories go under the header once; a second set is ignored while one is shown.
        TopStory story = new TopStory();
        story.activity = feed.adapter.getItem(1);
        EventBus.getDefault().post(new TopStoriesEvent(Collections.singletonList(story)));
        EventBus.getDefault().post(new TopStoriesEvent(Collections.singletonList(story)));
        assertEquals(ActivityObjectType.topStories, feed.adapter.getItem(1).object_type);
        assertEquals(3, feed.adapter.getItemCount());
    }

    @Test
    public void refreshReplacesTheStoredPageAndAGroupExpands() throws Exception {
        ActivityFeedFragment feed = startFeed();
        JsonObject follow = new JsonObject();
        follow.addProperty("id", 9001);
        follow.addProperty("follower_id", 1);
        follow.addProperty("followed_id", 2);
        backend.store.put("follows", follow);

        EventBus.getDefault().post(new FeedRefreshEvent());
        waitFor(() -> rowsOf(feed, ActivityObjectType.grouped) > 0 && rowsOf(feed, ActivityObjectType.topStories) > 0);

        // The refresh also fetched the top stories (one per friend) for the row under the header;
        // user 2's three reviews in a row come as one grouped row above user 3's review.
        assertEquals(4, feed.adapter.getItemCount());
        assertEquals(2, ((List<?>) feed.adapter.getItem(1).getObject()).size());
        ActivityItem group = feed.adapter.getItem(2);
        assertEquals(ActivityObjectType.grouped, group.object_type);
        assertEquals(5003L, feed.adapter.getItem(3).id);
        // The refresh dropped the earlier FEED links: each activity is linked once.
        assertEquals(4, DatabaseHelper.getViewToActivityDao().count());

        feed.onItemAction(group);
        assertEquals(6, feed.adapter.getItemCount());
        assertEquals(5000L, feed.adapter.getItem(2).id);
        assertEquals(5002L, feed.adapter.getItem(4).id);
    }
}
