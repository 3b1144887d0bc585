/*
 * Checks how CredentialHelper routes a credential picked from an Intent to a SignInListener,
 * choosing the route by the credential's password or account type. The listener appends one string
 * per callback to heard, so each assertion checks which callbacks fired and in what order. The
 * Google route answers later, so that test pumps the main looper until something is heard. The
 * password and Facebook routes are checked with no looper idling at all.
 */
package app.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.IdentityProviders;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.soltator.android.CoreApplication;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CredentialHelperTest {

    /**
     * Log of listener calls. JUnit builds a new test instance per method, so each test starts with
     * an empty list.
     */
    private final List<String> heard = new ArrayList<>();

    private final CredentialHelper.SignInListener listener = new CredentialHelper.SignInListener() {
        public void onPasswordCredential(String email, String password) { heard.add("password " + email + " " + password); }
        public void onSignInFailed() { heard.add("failed"); }
        public void onGoogleIdToken(String token) { heard.add("google " + token); }
        public void onFacebookCredential() { heard.add("facebook"); }
    };

    /**
     * Each call makes its own activity, run through setup so it is created, started and resumed
     * before the helper gets it.
     */
    private CredentialHelper helper() {
        return new CredentialHelper(Robolectric.buildActivity(FragmentActivity.class).setup().get());
    }

    /**
     * Builds the result Intent of a credential pick, holding the credential under
     * Credential.EXTRA_KEY.
     */
    private static Intent picked(Credential credential) {
        return new Intent().putExtra(Credential.EXTRA_KEY, credential);
    }

    @Test
    public void aSavedGoogleAccountSignsInSilentlyAndHandsOnItsIdToken() throws Exception {
        // Called for its effect on the account the silent sign-in finds; its return value is
        // ignored.
        GoogleSignIn.getSignedInAccountFromIntent(new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT,
                new GoogleSignInAccount("g-7", "ana@example.com", "Ana Ortiz", Uri.parse("https://img/ana.png"), "id-token")));
        helper().onCredentialIntent(picked(new Credential.Builder("ana@example.com").setAccountType(IdentityProviders.GOOGLE).build()), listener);
        // Bounded poll: at most 100 rounds of 20 ms, about two seconds, running posted main-looper
        // tasks each round and stopping as soon as anything is heard.
        for (int i = 0; i < 100 && heard.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of("google id-token"), heard);
        // Besides the token, the sign-in stores the account's email and display name in the shared
        // preferences.
        assertEquals("ana@example.com", CoreApplication.getPreferences().getString("googleplus_email", null));
        assertEquals("Ana Ortiz", CoreApplication.getPreferences().getString("googleplus_user_username", null));
    }

    @Test
    public void passwordAndFacebookCredentialsGoToTheirOwnSignIn() {
        CredentialHelper helper = helper();
        // Both picks go through one helper. The expected order matches the call order because both
        // answers are heard without idling the looper.
        helper.onCredentialIntent(picked(new Credential.Builder("ben@example.com").setPassword("s3cret").build()), listener);
        helper.onCredentialIntent(picked(new Credential.Builder("ben@example.com").setAccountType(IdentityProviders.FACEBOOK).build()), listener);
        assertEquals(List.of("password ben@example.com s3cret", "facebook"), heard);
    }
}
