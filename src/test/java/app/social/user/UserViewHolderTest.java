/*
 * Tests UserViewHolder and WineStyleViewHolder on rows inflated into a plain FragmentActivity,
 * with user 1 signed in for each test. storeUser writes a user, their relationship and their
 * statistics into the local database, and the holders bind from these rows by id. Follow changes
 * are checked twice: once on those local objects, and once through waitForRecord on the backend
 * store, which is shared by the class. The @After method deletes every follow and follow request
 * by user 1, except the one to user 3.
 */
package app.social.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.android.soltator.databasemanager.othermodels.UserVisibility;
import com.android.soltator.databasemanager.vivinomodels.User;
import com.android.soltator.databasemanager.vivinomodels.UserRelationship;
import com.android.soltator.databasemanager.vivinomodels.UserStatistics;
import com.android.soltator.databasemanager.vivinomodels.UserWineStyle;
import com.soltator.android.CoreApplication;
import com.soltator.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import app.db.DatabaseHelper;
import app.galmenia.ProfileNavigatorHolder;
import backend.BackendServer;

import static backend.Store.longOf;

/** Social rows: a user row (binding, follow toggles, bulk follow) against the backend stand-in, a style row. */
@RunWith(RobolectricTestRunner.class)
public class UserViewHolderTest {

    private static BackendServer backend;
    /**
     * A fresh activity per test; it gives the holders a context and receives any activity they
     * start.
     */
    private FragmentActivity activity;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendServer.start();
    }

    @Before
    public void signIn() {
        CoreApplication.getPreferences().edit().putLong("userId", 1L).commit();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void unfollow() {
        for (String table : new String[]{"follows", "follow_requests"}) {
            // Keeps user 1's seeded follow of user 3 and removes every other follow or request by
            // user 1.
            for (var f : backend.store.where(table, f -> longOf(f, "follower_id") == 1 && longOf(f, "followed_id") != 3)) {
                backend.store.remove(table, longOf(f, "id"));
            }
        }
    }

    /**
     * Writes all three rows under the same id: a user with the given visibility who is not
     * featured, a relationship that is neither followed nor requested, and statistics with 10
     * followers. It then returns the user as loaded back through the DAO, and the tests read the
     * relationship and statistics from that returned instance.
     */
    static User storeUser(long id, String alias, UserVisibility visibility) {
        User user = new User();
        user.setId(id);
        user.setAlias(alias);
        user.setVisibility(visibility);
        user.setIs_featured(false);
        DatabaseHelper.getUserDao().insertOrReplace(user);
        UserRelationship relationship = new UserRelationship();
        relationship.setId(id);
        relationship.setIs_followed_by_me(false);
        relationship.setFollow_requested(false);
        DatabaseHelper.getUserRelationshipDao().insertOrReplace(relationship);
        UserStatistics statistics = new UserStatistics();
        statistics.setId(id);
        statistics.setFollowers_count(10);
        DatabaseHelper.getUserStatisticsDao().insertOrReplace(statistics);
        return DatabaseHelper.getUserDao().load(id);
    }

    /**
     * Returns true as soon as a user 1 record for the followed id exists (present true) or is gone
     * (present false). It returns false once 30 s pass, checking every 20 ms without idling the
     * main looper.
     */
    static boolean waitForRecord(String table, long followed, boolean present) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            if (backend.store.where(table, f -> longOf(f, "follower_id") == 1 && longOf(f, "followed_id") == followed).isEmpty() != present) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    @Test
    public void followToggleFollowsThePublicUserAndTheRowOpensTheProfile() throws Exception {
        User ben = storeUser(2, "Ben Hale", UserVisibility.all);
        View row = LayoutInflater.from(activity).inflate(R.layout.item_user, new FrameLayout(activity), false);
        UserViewHolder holder = new UserViewHolder(row);
        boolean[] done = {false};
        // The lambda records that the holder ran its callback after a follow change.
        holder.bindById(activity, () -> done[0] = true, 2, "Met in Porto");

        assertEquals("Ben Hale", holder.aliasView.getText().toString());
        // A user visible to all gets the follow button, and the request button stays hidden.
        assertEquals(View.VISIBLE, holder.followButton.getVisibility());
        assertEquals(View.GONE, holder.followRequestButton.getVisibility());

        // A single click sets the local relationship and adds 1 to the stored followers count (10
        // becomes 11). It also runs the callback before the backend record appears.
        holder.followButton.performClick();
        assertTrue(holder.followButton.isChecked());
        assertTrue(ben.getUserRelationship().getIs_followed_by_me());
        assertEquals(11, (int) ben.getUserStatistics().getFollowers_count());
        assertTrue(done[0]);
        assertTrue(waitForRecord("follows", 2, true));

        row.performClick();
        // A click on the row itself starts the class named by
        // ProfileNavigatorHolder.PROFILE_ACTIVITY.
        assertEquals(ProfileNavigatorHolder.PROFILE_ACTIVITY, shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedOutToggleStaysAsItWas() {
        storeUser(2, "Ben Hale", UserVisibility.all);
        // A user id of 0 means signed out, so the click has no effect and the toggle flips back to
        // unchecked.
        CoreApplication.getPreferences().edit().putLong("userId", 0L).commit();
        UserViewHolder holder = new UserViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_user, new FrameLayout(activity), false));
        holder.bindById(activity, () -> { }, 2, null);

        holder.followButton.performClick();
        assertFalse(holder.followButton.isChecked());
    }

    @Test
    public void aRowReboundToAMissingUserIsClearedAndAToggleWithoutRelationshipFlipsBack() {
        storeUser(2, "Ben Hale", UserVisibility.all);
        // With the relationship row deleted, the toggle has nothing to record the follow in and
        // flips back after the click.
        DatabaseHelper.getUserRelationshipDao().deleteByKey(2L);
        UserViewHolder holder = new UserViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_user, new FrameLayout(activity), false));
        holder.bindById(activity, () -> { }, 2, "Met in Porto");
        holder.followButton.performClick();
        assertFalse(holder.followButton.isChecked());

        // User 99 was never stored. Rebinding to it clears the description even though "Nobody"
        // was passed.
        holder.bindById(activity, () -> { }, 99, "Nobody");
        assertEquals("", holder.descriptionView.getText().toString());
        // No toggle is left that would follow the row's previous user.
        assertEquals(View.GONE, holder.followButton.getVisibility());
        assertFalse(holder.itemView.hasOnClickListeners());
    }

    @Test
    public void followAllRequestsAPrivateUserAndUnfollowAllWithdrawsIt() throws Exception {
        User dan = storeUser(4, "Dan Roy", UserVisibility.authorized);
        List<User> users = Collections.singletonList(dan);
        // Before the bulk action this is false for user 4, who is neither followed nor requested;
        // after the request below it is true.
        assertFalse(UserViewHolder.areAllUnfollowed(users));

        // User 4's visibility is authorized, so the bulk toggle sends a follow request rather than
        // a follow. Idling the looper runs the work it posts.
        UserViewHolder.applyBulkFollowToggle(users, activity);
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(dan.getUserRelationship().getFollow_requested());
        assertTrue(UserViewHolder.areAllUnfollowed(users));
        assertTrue(waitForRecord("follow_requests", 4, true));

        // A second bulk call withdraws the request: locally, and then in the backend table.
        UserViewHolder.applyBulkFollowState(users, activity);
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(dan.getUserRelationship().getFollow_requested());
        assertTrue(waitForRecord("follow_requests", 4, false));
    }

    @Test
    public void wineStyleRowShowsTheLevelName() {
        // Level 3 maps to the expert description; level 9 has no known level, so the level view is
        // hidden.
        WineStyleViewHolder holder = new WineStyleViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_wine_style, new FrameLayout(activity), false));
        UserWineStyle style = new UserWineStyle();
        style.setLevel_id(3L);
        holder.bind(style);
        assertEquals(activity.getString(R.string.wine_style_level_expert_description), holder.levelView.getText().toString());
        style.setLevel_id(9L);
        holder.bind(style);
        assertEquals(View.GONE, holder.levelView.getVisibility());
    }
}
