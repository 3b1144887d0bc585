/*
 * Exercises the GoogleSignInHelper singleton: starting sign-in and answering its activity result,
 * saving email and Facebook credentials, judging token expiry from stored preferences, and handing
 * a persisted job to the GCM scheduler. Sign-in takes two calls in a fixed order. signIn starts
 * the sign-in screen for a result under request code 9001, and a later onActivityResult with that
 * code reports to the listener given to signIn. Answers reach the listener through the main
 * looper, which waitForAnswer pumps, and the listener logs one entry per call in heard.
 */
package app.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.android.vivino.MainApplication;
import com.android.vivino.jobqueue.MainGcmJobService;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.soltator.android.CoreApplication;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.auth.CredentialSaveCallback;
import app.auth.SignInListener;

@RunWith(RobolectricTestRunner.class)
public class GoogleSignInHelperTest {

    private final List<String> heard = new ArrayList<>();

    private final SignInListener listener = new SignInListener() {
        @Override
        public void onSignInSuccess(String token, String accountId) {
            // Logs the account id and whether the token starts with the "ya29." prefix, so the
            // assertion does not depend on the full token value.
            heard.add(accountId + " " + token.startsWith("ya29."));
        }

        @Override
        public void onSignInError() {
            heard.add("error");
        }
    };

    /**
     * At most 100 rounds of 20 ms, running main-looper tasks each round and ending early once
     * heard is non-empty. When no answer is expected, as with the 779 result, it waits the full
     * two seconds before the assertion runs.
     */
    private void waitForAnswer() throws InterruptedException {
        for (int i = 0; i < 100 && heard.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void signInStoresTheAccountAndHandsOnItsToken() throws Exception {
        Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GoogleSignInHelper.getInstance().signIn(activity, listener);
        // The next activity started for a result carries request code 9001. The answer below must
        // come back under the same code to count as the sign-in answer.
        assertEquals(9001, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        GoogleSignInAccount account = new GoogleSignInAccount("g-7", "ana@example.com", "Ana Ortiz", Uri.parse("https://img/ana.png"), "id-token");
        // The chosen account travels in GoogleSignIn.EXTRA_ACCOUNT of a RESULT_OK Intent.
        GoogleSignInHelper.getInstance().onActivityResult(9001, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, account));
        waitForAnswer();

        // "g-7 true" means the listener got account id "g-7" and a token with the checked prefix.
        // "id-token" does not start with that prefix, so the token handed on is not the account's
        // id token.
        assertEquals(List.of("g-7 true"), heard);
        // The email is stored under "user_name", and the display name and photo URL under the
        // googleplus_ keys.
        assertEquals("ana@example.com", CoreApplication.getPreferences().getString("user_name", null));
        assertEquals("Ana Ortiz", CoreApplication.getPreferences().getString("googleplus_user_username", null));
        assertEquals("https://img/ana.png", CoreApplication.getPreferences().getString("googleplus_user_picture", null));
    }

    @Test
    public void aSignInScreenClosedWithoutAnAccountIsAnError() throws Exception {
        Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GoogleSignInHelper.getInstance().signIn(activity, listener);
        // A cancelled result with an empty Intent reports onSignInError, and no googleplus_user_id
        // is written.
        GoogleSignInHelper.getInstance().onActivityResult(9001, Activity.RESULT_CANCELED, new Intent());
        waitForAnswer();
        assertEquals(List.of("error"), heard);
        assertFalse(CoreApplication.getPreferences().contains("googleplus_user_id"));
    }

    /** The answer of a save resolution (779) is no sign-in answer: it reports no sign-in error. */
    @Test
    public void aSaveResolutionAnswerIsNoSignInError() throws Exception {
        Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GoogleSignInHelper.getInstance().signIn(activity, listener);
        GoogleSignInHelper.getInstance().onActivityResult(779, Activity.RESULT_OK, new Intent());
        waitForAnswer();
        // After the full wait nothing is logged, so neither success nor error was reported.
        assertEquals(List.of(), heard);
    }

    @Test
    public void emailAndFacebookSignInsAreSavedForTheNextSignIn() {
        Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CredentialSaveCallback saved = new CredentialSaveCallback() {
            @Override
            public void onSaved() {
                heard.add("saved");
            }

            @Override
            public void onSaveFailed() {
                heard.add("not saved");
            }
        };
        // Both saves report to the same callback, one entry each, so two "saved" entries mean
        // neither save failed.
        GoogleSignInHelper.getInstance().saveEmailCredential(activity, "Ben Hale", "ben@example.com", "s3cret", null, saved);
        GoogleSignInHelper.getInstance().saveFacebookCredential(activity, "Ben Hale", "ben@example.com", saved);
        // A single idle of the main looper is enough for both save callbacks to have run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("saved", "saved"), heard);
    }

    @Test
    public void aTokenExpiresAfterItsLifetimeAndWhenUnknown() {
        long now = System.currentTimeMillis();
        // With no stored lifetime or added time, the token counts as expired.
        assertTrue(GoogleSignInHelper.isTokenExpired());
        // Both values are stored as strings. The lifetime is read in seconds and the added time in
        // epoch milliseconds: added 60 000 ms ago with a 3600 s lifetime leaves 3540 s, so it is
        // not expired.
        CoreApplication.getPreferences().edit().putString("token_expires_in", "3600").putString("token_added_time", String.valueOf(now - 60_000)).commit();
        assertFalse(GoogleSignInHelper.isTokenExpired());
        // 3 601 000 ms is 3601 s, one second past the 3600 s lifetime, so the token is now
        // expired.
        CoreApplication.getPreferences().edit().putString("token_added_time", String.valueOf(now - 3_601_000)).commit();
        assertTrue(GoogleSignInHelper.isTokenExpired());
    }

    /** The app's job manager asks Play services' GCM to wake it for a persisted job that waits a minute. */
    @Test
    public void aPersistedJobIsHandedToTheGcmScheduler() throws Exception {
        GcmNetworkManager gcm = GcmNetworkManager.getInstance(CoreApplication.instance);
        // The job's body does nothing and only its Params matter: priority 1, persisted, delayed
        // 60 000 ms. RetryConstraint.CANCEL means a throwing run is not retried.
        Job job = new Job(new Params(1).persist().delayInMs(60_000)) {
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
        // The job manager calls run off the test thread, which joins it for at most 15 seconds.
        Thread add = new Thread(() -> {
            MainApplication.jobManager.addJob(job);
            // A query runs on the job manager's thread after the add, wake-up request included.
            MainApplication.jobManager.count();
            // Waits until the job manager's consumers have finished before the thread ends.
            MainApplication.jobManager.stopAndWaitUntilConsumersAreFinished();
        });
        add.start();
        add.join(15000);
        // The job manager hands the wake-up to the scheduler on its own thread, after the add returns.
        for (int i = 0; i < 100 && gcm.scheduled.isEmpty(); i++) {
            Thread.sleep(50);
        }
        // The first scheduled request names MainGcmJobService as the service to wake.
        assertEquals(MainGcmJobService.class, gcm.scheduled.get(0).service);
    }
}
