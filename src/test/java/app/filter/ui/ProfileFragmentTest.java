/*
 * Exercises ProfileFragment inside Robolectric activities, against a BackendServer started once
 * for the whole class. Each test seeds SharedPreferences, the local database or the backend's
 * store. It then opens MainActivity or UserProfileActivity through start(), which records the
 * controller that tearDown destroys afterwards. Next it polls with waitFor, which idles the main
 * looper until the fragment's loaded fields or views match. profileTab picks the profile page of
 * MainActivity's ViewPager by its title, and find returns the ProfileFragment from the support
 * fragment manager. headerName reads the name from the recycler's first child, so the header must
 * already be laid out.
 */
package app.filter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.android.soltator.databasemanager.vivinomodels.Review;
import com.android.soltator.databasemanager.vivinomodels.User;
import com.android.soltator.databasemanager.vivinomodels.UserStatistics;
import com.android.soltator.databasemanager.vivinomodels.UserVintage;
import com.android.soltator.databasemanager.vivinomodels.UserWineStyle;
import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.android.soltator.databasemanager.vivinomodels.Wine;
import com.android.vivino.MainApplication;
import com.android.vivino.profile.UserProfileActivity;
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

import java.util.Collections;
import java.util.Date;
import java.util.function.BooleanSupplier;

import app.db.DatabaseHelper;
import app.jobs.SaveReviewJob;
import app.jobs.events.LabelScanEvent;
import com.android.soltator.databasemanager.vivinomodels.LabelScan;
import org.greenrobot.eventbus.EventBus;
import backend.BackendServer;
import backend.Store;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** The profile: the launcher's own-profile tab and another user's profile, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    /**
     * Kept so that a test can add its own records to the backend's store, as
     * aRatedStyleShowsItsLevel does with user 9310.
     */
    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Started once per class rather than per test, so records a test puts in the store stay
        // there for the tests that run after it.
        backend = BackendServer.start();
    }

    /**
     * Controller of the activity the current test opened. Every test here calls start, so tearDown
     * always has a controller to drive down.
     */
    private ActivityController<?> started;

    @After
    public void tearDown() {
        // Pauses, stops and destroys the activity in lifecycle order, so that no activity of one
        // test is still resumed when the next test starts.
        started.pause().stop().destroy();
    }

    @Before
    public void signIn() {
        // commit() writes synchronously, so the activity started later in the test already reads
        // user 1 and the first name that headerName is expected to show.
        CoreApplication.getPreferences().edit().putLong("userId", 1L).putString("pref_key_first_name", "Ana").commit();
    }

    /** Runs the main looper until the condition holds (answers of the backend arrive on it). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 30 seconds from the first check. The loop idles every 20 ms, so a
        // condition that never holds fails after roughly 1500 rounds.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs whatever the backend answers have queued on the main looper. Without it,
            // fields set from those answers would never change.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() drives the activity through create, start, resume and visible, so its fragments
        // and views exist when the controller is returned.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started = controller;
        return controller.get();
    }

    private static ProfileFragment profileTab(MainActivity activity) {
        // Pages are matched by their title, not by index. If several titles equal the profile
        // string, the last one becomes current.
        ViewPager pager = activity.findViewById(R.id.pager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (activity.getString(R.string.tab_profile).contentEquals(pager.getAdapter().getPageTitle(i))) {
                pager.setCurrentItem(i);
            }
        }
        // Idling lets the pager attach the selected page's fragment before the fragment manager is
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        return (ProfileFragment) find(activity);
    }

    private static Fragment find(FragmentActivity activity) {
        // Only fragments added directly to the activity's support manager are checked, and the
        // first ProfileFragment found is returned.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ProfileFragment) return fragment;
        }
        throw new AssertionError("no profile shown");
    }

    private static String headerName(ProfileFragment profile) {
        // Reads child 0 of the recycler, which is the header only while the list is scrolled to
        // the top and laid out.
        return ((TextView) profile.recyclerView.getChildAt(0).findViewById(R.id.profile_name)).getText().toString();
    }

    @Test
    public void launcherShowsTheOwnProfileAndStartsTheOneOffWineDownload() throws Exception {
        // A null intent starts the launcher as it would start without extras. The profile tab must
        // then belong to the signed-in user 1.
        ProfileFragment profile = profileTab(start(MainActivity.class, null));
        assertEquals(1L, profile.userId);
        waitFor(() -> profile.user != null && profile.recyclerView.getChildCount() > 0);
        assertEquals("Ana", headerName(profile));
        // Loading the own profile also writes the user row to the local database.
        assertNotNull(DatabaseHelper.getUserDao().load(1L));
        // No wine is stored, so the one-off download runs and records when to update next.
        waitFor(() -> CoreApplication.getPreferences().getLong("next_update_time_1", 0L) != 0L);
    }

    @Test
    public void storedWinesAreCountedAndListed() throws Exception {
        // Two wines for user 1, local ids 9101 and 9102, with no vintage. The count and the list
        // must both read 2.
        for (long localId = 9101; localId <= 9102; localId++) {
            UserVintage wine = new UserVintage();
            wine.setLocal_id(localId);
            wine.setUser_id(1L);
            wine.setCreated_at(new Date());
            DatabaseHelper.getUserVintageDao().insertOrReplace(wine);
        }
        ProfileFragment profile = profileTab(start(MainActivity.class, null));
        waitFor(() -> profile.ownedWineCount != null && profile.vintageAdapter != null);
        assertEquals(2, profile.ownedWineCount.intValue());
        assertEquals(2, profile.vintageAdapter.b());
        // When wines exist, the empty-state view is hidden.
        assertEquals(View.GONE, profile.noWinesView.getVisibility());
    }

    @Test
    public void aChangedLabelScanRefreshesItsWineAmongWinesWithoutScan() throws Exception {
        LabelScan scan = new LabelScan();
        // Inserting fills in the scan's local id, which the middle wine then points to.
        DatabaseHelper.getLabelScanDao().insert(scan);
        for (long localId = 9111; localId <= 9113; localId++) {
            UserVintage wine = new UserVintage();
            wine.setLocal_id(localId);
            wine.setUser_id(1L);
            // Only wine 9112 is linked to the scan. The other two stand for wines without a scan.
            wine.setLocal_label_id(localId == 9112 ? scan.getLocal_id() : null);
            // Creation times of localId * 1000 ms, for example 9111 gives 9,111,000 ms, make the
            // three times distinct and in the same order as the ids.
            wine.setCreated_at(new Date(localId * 1000));
            DatabaseHelper.getUserVintageDao().insertOrReplace(wine);
        }
        ProfileFragment profile = profileTab(start(MainActivity.class, null));
        // Waits until all three wines are loaded, so the later lookup of 9112 finds an entry.
        waitFor(() -> profile.vintages != null && profile.vintages.size() == 3);
        // Changes the note directly in SQLite, past the DAO. profile.vintages can only show it if
        // the fragment reads the scanned wine from the database again.
        DatabaseHelper.getUserVintageDao().getDatabase().execSQL("UPDATE USER_VINTAGE SET PERSONAL_NOTE = ? WHERE LOCAL_ID = 9112", new Object[]{"Scanned at the tasting"});
        // The assertion follows immediately, with no looper idle, so the fragment must refresh
        // during this post on the test's own thread.
        EventBus.getDefault().post(new LabelScanEvent(Collections.singletonList(scan)));
        assertEquals("Scanned at the tasting", profile.vintages.stream().filter(v -> v.getLocal_id() == 9112L).findFirst().get().getPersonal_note());
    }

    @Test
    public void anotherUsersProfileIsLoadedFromTheBackend() throws Exception {
        // Asks for user 2, whom the backend is expected to know as Ben Hale.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class)
                .putExtra(UserProfileActivity.EXTRA_USER_ID, 2L);
        UserProfileActivity activity = start(UserProfileActivity.class, intent);
        // UserProfileActivity holds the ProfileFragment directly, so no tab has to be selected.
        ProfileFragment profile = (ProfileFragment) find(activity);
        waitFor(() -> profile.user != null && profile.recyclerView.getChildCount() > 0);
        assertEquals("Ben Hale", headerName(profile));
        // The activity takes its title from the loaded user's name, once the answer has arrived.
        assertEquals("Ben Hale", activity.getTitle().toString());
    }

    @Test
    public void aRatedStyleShowsItsLevel() throws Exception {
        // A user of this test's own rates a wine of style 1, as the your-wine step queues it.
        JsonObject eva = new JsonObject();
        eva.addProperty("id", 9310);
        eva.addProperty("alias", "Eva Lind");
        eva.addProperty("visibility", "all");
        // Visibility "all" lets the profile of user 9310 be read by others.
        backend.store.put("users", eva);
        // The signed-in user switches to 9310 before the launcher starts, so the profile shown is
        // that user's.
        CoreApplication.getPreferences().edit().putLong("userId", 9310L).commit();
        Wine wine = new Wine();
        wine.id = 10L;
        wine.style_id = 1L;
        // Wine 10 of style 1, vintage 1000 and a user vintage for 9310 form the chain the review
        // job follows to reach the style.
        DatabaseHelper.getWineDao().insertOrReplace(wine);
        Vintage vintage = new Vintage();
        vintage.id = 1000L;
        vintage.wine_id = 10L;
        DatabaseHelper.getVintageDao().insertOrReplace(vintage);
        UserVintage uv = new UserVintage();
        uv.user_id = 9310L;
        uv.vintage_id = 1000L;
        uv.created_at = new Date();
        DatabaseHelper.getUserVintageDao().insert(uv);
        Review review = new Review();
        review.setRating(4f);
        review.setVintageId(1000L);
        // The job runs on the job manager's threads. The next wait ends only once its backend
        // answer has been stored.
        MainApplication.jobManager.addJobInBackground(new SaveReviewJob(uv, review));
        // The backend's answer (with its rankings) replaces the style row.
        waitFor(() -> {
            // unique() expects at most one style row, so the test relies on the review creating
            // the only style in the database.
            UserWineStyle style = DatabaseHelper.getUserWineStyleDao().queryBuilder().unique();
            return style != null && style.getRanking_country_id() != null;
        });

        ProfileFragment profile = profileTab(start(MainActivity.class, null));
        // The style list must be loaded before its rows can be bound to views.
        waitFor(() -> profile.styleListModule != null && profile.styleListModule.styles != null);
        // The style rows are near the end of the list. Scrolling to the last item and idling lays
        // them out, so the search below can find the level view.
        profile.recyclerView.scrollToPosition(profile.recyclerView.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        TextView level = null;
        // Keeps the last laid-out child that contains a level view.
        for (int i = 0; i < profile.recyclerView.getChildCount(); i++) {
            if (profile.recyclerView.getChildAt(i).findViewById(R.id.level) != null) level = profile.recyclerView.getChildAt(i).findViewById(R.id.level);
        }
        // "Explorer" is the level text the test expects for a style with this one rating of 4.
        assertEquals("Explorer", level.getText().toString());
        assertEquals(View.VISIBLE, level.getVisibility());
    }

    @Test
    public void anotherUsersAdventureCardShowsThatUsersProgress() throws Exception {
        // The signed-in user has two wines, so adventures show; user 9201 did 1 of adventure 1's 3 challenges.
        User me = new User();
        me.setId(1L);
        // The signed-in user's row and statistics with a wine count of 2 make the adventures row
        // appear on other users' profiles.
        DatabaseHelper.getUserDao().insertOrReplace(me);
        UserStatistics statistics = new UserStatistics();
        statistics.setId(1L);
        statistics.setUser_vintages_count(2);
        DatabaseHelper.getUserStatisticsDao().insertOrReplace(statistics);
        JsonObject other = new JsonObject();
        other.addProperty("id", 9201L);
        other.addProperty("alias", "Cora Vale");
        // Visibility "all" makes Cora's profile and progress readable by user 1.
        other.addProperty("visibility", "all");
        backend.store.put("users", other);
        JsonObject progress = new JsonObject();
        progress.addProperty("user_id", 9201L);
        progress.addProperty("adventure_id", 1L);
        progress.addProperty("status", "STARTED");
        JsonArray done = new JsonArray();
        // Challenge 111 is the single completed one, which gives 1 of adventure 1's 3 challenges.
        done.add(111);
        progress.add("completed_challenge_ids", done);
        // Store.now() stamps the record as just updated.
        progress.addProperty("updated_at", Store.now());
        backend.store.put("user_adventures", progress);

        ProfileFragment profile = (ProfileFragment) find(start(UserProfileActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                UserProfileActivity.class).putExtra(UserProfileActivity.EXTRA_USER_ID, 9201L)));
        // Formats the progress string with 33, which agrees with 1 of 3 challenges as a whole
        // percent (100 / 3 = 33.3).
        String progressText = profile.getString(R.string.profile_adventure_progress, 33);
        waitFor(() -> {
            // The adventures row comes after the header.
            profile.recyclerView.scrollToPosition(1);
            TextView card = profile.recyclerView.findViewById(R.id.adventure_progress);
            return card != null && progressText.contentEquals(card.getText());
        });
    }
}
