/*
 * Runs end-to-end social flows from MainActivity with user 1 signed in through preferences,
 * against a backend server shared by the class. The flows cover a friend's profile, the followers
 * list, friend suggestions and posting a story. Activities are started through start(), which
 * records their controllers so tearDown can destroy them. tearDown also deletes the follow, follow
 * request and story records the tests add, while keeping the seeded ones. waitFor drives the main
 * looper until a condition holds, findText searches a view tree, tab selects a main tab and
 * returns its fragment, and nextStarted reads the intent an activity launched.
 */
package app.social;

import static backend.Store.longOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.soltator.databasemanager.vivinomodels.User;
import com.android.vivino.profile.UserProfileActivity;
import com.facebook.AccessToken;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.soltator.android.CoreApplication;
import com.soltator.android.R;
import com.soltator.android.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.db.DatabaseHelper;
import app.feed.ui.ActivityFeedFragment;
import app.feed.ui.StoryCreationActivity;
import app.filter.ui.ProfileFragment;
import app.social.user.UserListActivity;
import backend.BackendServer;
import backend.Store;

/**
 * Social jobs from the launcher as Ana (user 1, who follows Cleo) reaches them: a friend's profile
 * from the feed, the followers list with its follow toggles and follow all, a story with text.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    /**
     * Set once in startBackend; the tests read and write its store directly to arrange data and
     * check results.
     */
    private static BackendServer backend;
    /**
     * Every controller created through start() in the current test, destroyed in order by
     * tearDown.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendServer.start();
    }

    @Before
    public void signIn() {
        // User 1 is the signed-in user that every assertion about follows, counts and posted
        // stories refers to.
        CoreApplication.getPreferences().edit().putLong("userId", 1L).putBoolean("profile_modified", true).commit();
    }

    @After
    public void tearDown() {
        // Clears the access token that the friend suggestion test installs, so later tests run
        // without one.
        AccessToken.setCurrentAccessToken(null);
        for (ActivityController<?> controller : started) controller.pause().stop().destroy();
        for (String table : new String[]{"follows", "follow_requests"}) {
            // Removes records with an id of 9500 or more (the test-assigned ids 9502 and 9504),
            // and any record where user 1 is the follower of anyone but user 3. For example, a 1→2
            // follow made by a toggle is removed, while the seeded 1→3 follow stays.
            for (JsonObject f : backend.store.where(table, f -> longOf(f, "id") >= 9500
                    || longOf(f, "follower_id") == 1 && longOf(f, "followed_id") != 3)) {
                backend.store.remove(table, longOf(f, "id"));
            }
        }
        // Keeps only story 60. For each other story removed, every activity whose object_type is
        // "story" is deleted too, so no posted story row reaches the next feed.
        for (JsonObject story : backend.store.where("stories", s -> longOf(s, "id") != 60)) {
            backend.store.remove("stories", longOf(story, "id"));
            for (JsonObject a : backend.store.where("activities", a -> "story".equals(Store.stringOf(a, "object_type")))) {
                backend.store.remove("activities", longOf(a, "id"));
            }
        }
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The deadline is fixed when waitFor is called. The condition is checked before each pass,
        // so a condition that is already true returns without idling at all.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            // Fails the test with "timed out" once 60 s have passed without the condition holding.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives work off the main thread time to finish before the next check.
            Thread.sleep(20);
        }
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through creation to a resumed, visible state before its
        // controller is recorded.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** The first view under root showing a text that contains part, or null. */
    static View findText(View root, String part) {
        // An empty part is a special case: it returns the first EditText found, whatever its text.
        // The story test uses this to find the dialog's input field.
        if (part.isEmpty() && root instanceof EditText) return root;
        // A match is a substring match on the current text. Roots are checked before their
        // children, and children in index order, so the match found is the first in depth-first
        // order.
        if (!part.isEmpty() && root instanceof TextView && ((TextView) root).getText().toString().contains(part)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), part);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static <T extends Fragment> T tab(MainActivity activity, int title, Class<T> type) {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Selects every tab whose label equals the title string. If none matches, the current tab
        // stays selected.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (activity.getString(title).contentEquals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).select();
        }
        // The idle runs the tab switch, so the fragment is attached before the fragment manager is
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the first attached fragment of the requested type, whichever tab it belongs to.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError("no tab");
    }

    private static Intent nextStarted(FragmentActivity activity) {
        // Takes the next intent the activity started from Robolectric's queue, so each intent is
        // read only once.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aFeedRowOpensTheFriendsProfileWithTheirCounts() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        ActivityFeedFragment feed = tab(main, R.string.tab_feed, ActivityFeedFragment.class);
        // The feed loads asynchronously, so this waits until a row containing "Cleo Marsh
        // reviewed" is bound.
        waitFor(() -> findText(feed.recyclerView, "Cleo Marsh reviewed") != null);

        // The matched view is a text inside the row; findContainingItemView climbs up to the row
        // itself, whose click opens the profile.
        feed.recyclerView.findContainingItemView(findText(feed.recyclerView, "Cleo Marsh reviewed")).performClick();
        Intent profile = nextStarted(main);
        // User 3 is the friend whose review was tapped; 0 would mean the extra is missing.
        assertEquals(3L, profile.getLongExtra(UserProfileActivity.EXTRA_USER_ID, 0));
        // Starts the profile activity from the captured intent, as the system would.
        UserProfileActivity cleo = start(UserProfileActivity.class, profile);
        // Waits until the profile's numbers have loaded, which is signalled by a view showing
        // "followers".
        waitFor(() -> findText(cleo.getWindow().getDecorView(), "followers") != null);
        // Cleo's own figures: one wine rated, none wishlisted; Ana follows her, she follows Ana.
        assertNotNull(findText(cleo.getWindow().getDecorView(), cleo.getString(R.string.profile_counts, 1, 1, 0)));
        assertNotNull(findText(cleo.getWindow().getDecorView(), cleo.getString(R.string.profile_followers, 1)));
        assertNotNull(findText(cleo.getWindow().getDecorView(), cleo.getString(R.string.profile_followings, 1)));
    }

    @Test
    public void aFollowersOnlyProfileAnswers403AndShowsTheStoredUser() throws Exception {
        // User 4 exists only in the local database, with just an id and an alias.
        User dan = new User();
        dan.setId(4L);
        dan.setAlias("Dan Roy");
        DatabaseHelper.getUserDao().insertOrReplace(dan);
        UserProfileActivity activity = start(UserProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class).putExtra(UserProfileActivity.EXTRA_USER_ID, 4L));
        View root = activity.getWindow().getDecorView();
        // The limited-access message shows that the profile request was refused. The alias check
        // below shows that the locally stored user is still displayed.
        waitFor(() -> findText(root, activity.getString(R.string.access_to_user_profile_is_limited)) != null);
        assertNotNull(findText(root, "Dan Roy"));
    }

    @Test
    public void followersListFollowsOneThenAll() throws Exception {
        // Ben (public) and Dan (followers only) follow Ana too; Ana follows only Cleo.
        for (long follower : new long[]{2, 4}) {
            // Ids 9502 and 9504 are at least 9500, so tearDown deletes both follows after the
            // test.
            JsonObject follow = new JsonObject();
            follow.addProperty("id", 9500 + follower);
            follow.addProperty("follower_id", follower);
            follow.addProperty("followed_id", 1);
            backend.store.put("follows", follow);
        }
        MainActivity main = start(MainActivity.class, null);
        ProfileFragment profile = tab(main, R.string.tab_profile, ProfileFragment.class);
        // 3 followers is user 3 from the seeded data plus users 2 and 4 added above.
        waitFor(() -> findText(profile.recyclerView, main.getString(R.string.profile_followers, 3)) != null);
        findText(profile.recyclerView, main.getString(R.string.profile_followers, 3)).performClick();

        UserListActivity list = start(UserListActivity.class, nextStarted(main));
        // Waits for both the loaded users and their bound rows, since the row lookups below need
        // the rows on screen.
        waitFor(() -> list.users.size() == 3 && list.list.getChildCount() == 3);
        // The button offers "follow all" while some listed users are still not followed.
        assertEquals(list.getString(R.string.user_follow_all), list.followAll.getText().toString());

        // Ben's row: follow him.
        View ben = findText(list.list, "Ben Hale");
        // Goes from the alias text view up to its view holder, so the follow toggle of that same
        // row is clicked.
        RecyclerView.ViewHolder row = list.list.findContainingViewHolder(ben);
        row.itemView.findViewById(R.id.follow).performClick();
        // The follow is sent in the background, so this polls the store until a 1→2 follow record
        // exists.
        waitFor(() -> !backend.store.where("follows", f -> longOf(f, "follower_id") == 1 && longOf(f, "followed_id") == 2).isEmpty());

        // Follow all: Dan shows his activity to followers only, so he gets a request.
        list.followAll.performClick();
        // User 4 gets a follow request rather than a follow, so this waits on the follow_requests
        // table.
        waitFor(() -> !backend.store.where("follow_requests", f -> longOf(f, "follower_id") == 1 && longOf(f, "followed_id") == 4).isEmpty());
        // Once every listed user is followed or requested, the button switches to "unfollow all".
        assertEquals(list.getString(R.string.user_unfollow_all), list.followAll.getText().toString());
    }

    @Test
    public void aFriendSuggestionShowsInTheFeedAndListsTheFriend() throws Exception {
        // Ana's Facebook friend Ben is active, has rated three wines and is not followed.
        CoreApplication.getPreferences().edit().putString("facebook_user_id", "fb-1").commit();
        AccessToken.setCurrentAccessToken(new AccessToken("token", "app", "fb-1"));
        MainActivity main = start(MainActivity.class, null);
        ActivityFeedFragment feed = tab(main, R.string.tab_feed, ActivityFeedFragment.class);
        // The expected row text is built from the same format string the feed uses, with the
        // friend's alias filled in.
        String row = main.getString(R.string.feed_suggested_users, "Ben Hale");
        waitFor(() -> findText(feed.recyclerView, row) != null);

        findText(feed.recyclerView, row).performClick();
        UserListActivity list = start(UserListActivity.class, nextStarted(main));
        // Exactly one user is listed: the one suggested friend.
        assertEquals(1, list.users.size());
        assertEquals("Ben Hale", list.users.get(0).getAlias());
    }

    @Test
    public void aStoryWithTextAppearsInTheFeed() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        ActivityFeedFragment feed = tab(main, R.string.tab_feed, ActivityFeedFragment.class);
        // The tap target is the feed header, and more than one row means the header and at least
        // one entry have been bound.
        waitFor(() -> feed.recyclerView.getChildCount() > 1);

        findText(feed.recyclerView, main.getString(R.string.feed_header)).performClick();
        // The header starts the story picker for a result; the recorded intent is used both for
        // the check and to deliver the result.
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(StoryCreationActivity.class.getName(), picker.getComponent().getClassName());
        File picture = File.createTempFile("bottle", ".jpg");
        // Three bytes are enough for a file that exists at the returned path; its contents are
        // never read here.
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        // Delivering RESULT_OK with the image path is what makes the feed open the text dialog
        // read below.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(StoryCreationActivity.EXTRA_IMAGE_PATH, picture.getPath()));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Passing an empty part returns the dialog's first EditText.
        EditText text = (EditText) findText(dialog.getWindow().getDecorView(), "");
        text.setText("Rioja night");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The new story shows up in the feed as a row built from the poster's name and the entered
        // text.
        waitFor(() -> findText(feed.recyclerView, "Ana Ortiz posted Rioja night") != null);
        // Also waits for the backend store to hold a story with that text, so the post was sent
        // and not only shown.
        waitFor(() -> !backend.store.where("stories", s -> "Rioja night".equals(s.get("text").getAsString())).isEmpty());
    }
}
