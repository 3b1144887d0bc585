/*
 * Runs the launcher and sign-in screens under Robolectric against a BackendServer started once. It
 * checks what a finished sign-in leaves in preferences, the database and the credentials client,
 * and what sign-out removes. Activities are started through controllers kept in a list so tearDown
 * can destroy them. Because sign-in work finishes asynchronously, waitFor polls while idling the
 * main looper. A typical path: openSignIn runs the launcher, which finishes and starts
 * SignInActivity. A click, a saved credential or a current access token then signs in. Finally,
 * tabsAfter waits for the sign-in screen to finish and starts the launcher intent it sent.
 */
package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.android.soltator.databasemanager.othermodels.SubscriptionName;
import com.android.soltator.databasemanager.vivinomodels.User;
import com.android.vivino.MainApplication;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.JobStatus;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.facebook.AccessToken;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.IdentityProviders;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.soltator.android.CoreApplication;
import com.soltator.android.R;
import com.soltator.android.activities.MainActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.db.DatabaseHelper;
import app.location.GoogleSignInHelper;
import backend.BackendServer;
import com.google.gson.JsonObject;

/** Sign-in from the launcher of a signed-out user, and sign-out from the profile tab. */
@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

    /**
     * Every controller a test starts is recorded here and destroyed in tearDown; the sign-out test
     * removes and destroys its first one itself.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendServer.start();
    }

    @After
    public void tearDown() {
        // Clears the access token and the trial subscription with id 96 so neither carries into
        // another test on the shared server.
        AccessToken.setCurrentAccessToken(null);
        backend.store.remove("subscriptions", 96);
        for (ActivityController<?> controller : started) controller.pause().stop().destroy();
    }

    /**
     * Waits up to 30 seconds, idling the main looper on each round so posted callbacks run. The
     * final assert checks the condition once more, so one that becomes true on the last round
     * still passes.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume before it is returned.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** The launcher of a signed-out user who has seen the onboarding hands over to the sign-in screen. */
    private SignInActivity openSignIn() {
        // Marks onboarding as seen; the assertions below then require the launcher to finish and
        // point its next started intent at SignInActivity.
        CoreApplication.getPreferences().edit().putBoolean(app.usp.UspActivity.PREF_SEEN, true).commit();
        MainActivity launcher = start(MainActivity.class, null);
        assertTrue(launcher.isFinishing());
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), intent.getComponent().getClassName());
        return start(SignInActivity.class, intent);
    }

    /** The screen the sign-in screen opened once signed in: the launcher, showing its tabs. */
    private MainActivity tabsAfter(SignInActivity signIn) throws InterruptedException {
        // Waits for the sign-in screen to finish, then requires its next started intent to target
        // MainActivity. The launcher started from that intent must stay open with a pager of four
        // pages.
        waitFor(signIn::isFinishing);
        Intent intent = shadowOf(signIn).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity tabs = start(MainActivity.class, intent);
        assertFalse(tabs.isFinishing());
        assertEquals(4, ((ViewPager) tabs.findViewById(R.id.pager)).getAdapter().getCount());
        return tabs;
    }

    @Test
    public void googleSignInFromTheLauncherStoresTheUserAndShowsTheTabs() throws Exception {
        // The test gives user 1 a Premium trial at the backend, which the sign-in stores with the user.
        JsonObject trial = new JsonObject();
        // Id 96 is the one tearDown removes from subscriptions.
        trial.addProperty("id", 96);
        trial.addProperty("user_id", 1);
        trial.addProperty("name", "Premium_Trial");
        backend.store.put("subscriptions", trial);
        SignInActivity signIn = openSignIn();
        signIn.findViewById(R.id.google_sign_in).performClick();
        // The button is expected to start the account picker for a result with request code 9001;
        // the next line answers that same intent with RESULT_OK and an account.
        assertEquals(9001, shadowOf(signIn).peekNextStartedActivityForResult().requestCode);
        // The Google account picker answers with the account of user 1 of the backend's data.
        shadowOf(signIn).receiveResult(shadowOf(signIn).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, new GoogleSignInAccount("g-1", "ana@example.com", "Ana Ortiz", null, "id-token")));
        tabsAfter(signIn);

        // After sign-in, preferences must hold user 1, the BETA role, the profile's first name,
        // bio and state, and a set profile_modified flag, and the Google token must not be
        // expired.
        assertEquals(1L, CoreApplication.getCurrentUserId());
        assertTrue(CoreApplication.getPreferences().getStringSet("prefs_user_roles", null).contains("BETA"));
        assertEquals("Ana", CoreApplication.getPreferences().getString("pref_key_first_name", null));
        assertEquals("Rioja first.", CoreApplication.getPreferences().getString("pref_key_bio", null));
        assertEquals("ny", CoreApplication.getPreferences().getString("pref_key_state", null));
        assertTrue(CoreApplication.getPreferences().getBoolean("profile_modified", false));
        assertFalse(GoogleSignInHelper.isTokenExpired());
        // The user row, with the subscription the market's premium bands read.
        assertEquals(SubscriptionName.Premium_Trial, MainApplication.getCurrentUser().getPremiumSubscription().getName());
        // Saved to Smart Lock, so the next start signs in by itself.
        assertEquals(1, Credentials.getClient(signIn).saved(new CredentialRequest.Builder()
                .setAccountTypes(IdentityProviders.GOOGLE).build()).size());
    }

    @Test
    public void aSavedGoogleCredentialSignsInWithoutATapAndRenewsAnExpiredTokenBeforeTheTabsLoad() throws Exception {
        // Cleo's sign-ins give tokens of a second.
        JsonObject cleo = backend.store.get("users", 3);
        // Gives user 3's sign-ins tokens that expire after one second. The signed-in account is
        // primed from an intent, and a Google credential is saved so openSignIn signs in without
        // any click.
        cleo.addProperty("token_expires_in", 1);
        GoogleSignIn.getSignedInAccountFromIntent(new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT,
                new GoogleSignInAccount("g-3", "cleo@example.com", "Cleo Marsh", Uri.parse("https://img/cleo.png"), "id-token-3")));
        Credentials.getClient(MainApplication.appContext).save(new Credential.Builder("cleo@example.com").setAccountType(IdentityProviders.GOOGLE).build());
        tabsAfter(openSignIn());
        assertEquals(3L, CoreApplication.getCurrentUserId());
        assertEquals("Cleo Marsh", CoreApplication.getPreferences().getString("pref_key_alias", null));

        // Waits until the short token expires and then removes the short expiry from the backend
        // record. A fresh launcher is then expected to finish and hand over to sign-in, which
        // renews the token and stores the default expiry of 3600.
        waitFor(GoogleSignInHelper::isTokenExpired);
        cleo.remove("token_expires_in");
        MainActivity launcher = start(MainActivity.class, null);
        assertTrue(launcher.isFinishing());
        tabsAfter(start(SignInActivity.class, shadowOf(launcher).getNextStartedActivity()));
        assertEquals("3600", CoreApplication.getPreferences().getString("token_expires_in", null));
        assertFalse(GoogleSignInHelper.isTokenExpired());
    }

    @Test
    public void aFacebookCredentialSignsInWithTheFacebookLoginAndAnUnknownOneIsRefused() throws Exception {
        // A saved Facebook credential with a current token for fb-9 is expected to be refused: the
        // sign-in message shows and no user id is stored.
        Credentials.getClient(MainApplication.appContext).save(new Credential.Builder("ana@example.com").setAccountType(IdentityProviders.FACEBOOK).build());
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "app", "fb-9"));
        SignInActivity refused = openSignIn();
        View message = refused.findViewById(R.id.sign_in_message);
        waitFor(() -> message.getVisibility() == View.VISIBLE);
        assertEquals(0L, CoreApplication.getCurrentUserId());

        // With a token for fb-1 instead, a sign-in screen started without an intent signs in as
        // user 1 and stores the Facebook user id.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "app", "fb-1"));
        tabsAfter(start(SignInActivity.class, null));
        assertEquals(1L, CoreApplication.getCurrentUserId());
        assertEquals("fb-1", CoreApplication.getPreferences().getString("facebook_user_id", null));
    }

    @Test
    public void signOutFromTheProfileTabWipesTheUserAndReturnsToSignIn() throws Exception {
        // Signed in as user 1, with the prefs the sign-in stored (so no country change reloads the market).
        CoreApplication.getPreferences().edit().putLong("userId", 1L).putString("pref_key_first_name", "Ana")
                .putString("pref_key_country", "us").putString("pref_key_state", "ny").commit();
        MainActivity tabs = start(MainActivity.class, null);
        ViewPager pager = tabs.findViewById(R.id.pager);
        // Switches to the page at index 2 and waits for the current user to load before signing
        // out.
        pager.setCurrentItem(2);
        waitFor(() -> MainApplication.getCurrentUser() != null);
        // A job queued as the user, to run in a minute.
        Job queued = new Job(new Params(1).delayInMs(60_000)) {
            @Override
            public void onAdded() {
            }

            @Override
            public void onRun() {
            }

            @Override
            protected void onCancel(int cancelReason, Throwable throwable) {
            }

            @Override
            protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
                return RetryConstraint.CANCEL;
            }
        };
        MainApplication.jobManager.addJobInBackground(queued);
        // A user row with id 77, not the signed-in user, must also be gone after sign-out.
        User stored = new User();
        stored.id = 77L;
        DatabaseHelper.getUserDao().insertOrReplace(stored);
        assertTrue(shadowOf(tabs).clickMenuItem(R.id.menu_sign_out));
        waitFor(tabs::isFinishing);
        // Removed from the list and destroyed here so tearDown does not destroy it a second time.
        started.remove(0).pause().stop().destroy();

        Intent next = shadowOf(tabs).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0L, CoreApplication.getCurrentUserId());
        assertNull(CoreApplication.getPreferences().getString("pref_key_first_name", null));
        assertNull(DatabaseHelper.getUserDao().load(77L));
        JobStatus[] status = {null};
        // The job status is read on its own thread, joined with a 10 second bound; if the thread
        // does not finish, status stays null and the assertion fails.
        Thread check = new Thread(() -> status[0] = MainApplication.jobManager.getJobStatus(queued.getId()));
        check.start();
        check.join(10000);
        assertEquals(JobStatus.UNKNOWN, status[0]);
        // After sign-out, autoSignIn must return false.
        assertFalse(Credentials.getClient(tabs).autoSignIn());
    }
}
