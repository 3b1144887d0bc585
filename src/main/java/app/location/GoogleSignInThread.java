/*
 * Runs after a successful Google sign-in result, away from the caller's thread. It stores the
 * account's picture, id, name and email in preferences, reads the ID token when the client is
 * connected, and reports to the SignInListener on the activity's UI thread. A non-empty token goes
 * to onGoogleIdToken, a credential from the account is saved, and the token is then cleared. A
 * missing token or account ends in onSignInFailed after the client is disconnected.
 */
package app.location;

import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.IdentityProviders;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.soltator.android.CoreApplication;

import app.auth.CredentialSaveCallback;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;

import java.io.IOException;

/**
 * A thread to handle the Google Sign In process after response from Google API ready.
 */
public class GoogleSignInThread extends Thread {

    public final GoogleSignInResult signInResult;
    public final GoogleApiClient apiClient;
    public final CredentialHelper.SignInListener listener;
    /**
     * Supplies the activity for UI-thread callbacks, the context for clearing the token, and the
     * credential save.
     */
    public final CredentialHelper helper;

    public GoogleSignInThread(CredentialHelper helper, GoogleSignInResult signInResult, GoogleApiClient apiClient, CredentialHelper.SignInListener listener) {
        this.helper = helper;
        this.signInResult = signInResult;
        this.apiClient = apiClient;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Preference edits are collected here and applied together once the account is known.
        SharedPreferences.Editor editor = CoreApplication.getPreferences().edit();
        GoogleSignInAccount acct = signInResult.getSignInAccount();
        if (acct != null) {
            String accountName = acct.getEmail();
            CredentialHelper.getTag();
            String accountMessage = "accountName: " + accountName;
            if (acct.getPhotoUrl() != null) {
                editor.putString("googleplus_user_picture", acct.getPhotoUrl().toString());
            }

            editor.putString("googleplus_user_id", acct.getId());
            editor.putString("googleplus_user_username", acct.getDisplayName());
            editor.putString("googleplus_email", acct.getEmail());
            // user_name is filled in from the email only when it is empty, so an existing name is
            // kept.
            if (TextUtils.isEmpty(CoreApplication.getPreferences().getString("user_name", ""))) {
                editor.putString("user_name", accountName);
            }

            // apply writes asynchronously, but the preference reads that follow already see the
            // new values in memory.
            editor.apply();
            GoogleSignInResult request = signInResult;
            GoogleApiClient client = apiClient;
            GoogleSignInAccount account = request.getSignInAccount();
            String token = null;
            // The token is read only when the client is connected; otherwise it stays null and the
            // failure branch runs.
            if (client != null && client.isConnected()) {
                if (account != null) {
                    token = account.getIdToken();
                }
            }

            if (!TextUtils.isEmpty(token)) {
                // A token equal to "IOException", ignoring case, is treated as a failure rather
                // than passed on.
                if (!token.equalsIgnoreCase("IOException")) {
                    String gplus_uid = CoreApplication.getPreferences().getString("googleplus_user_id", "");
                    String desired_username = CoreApplication.getPreferences().getString("googleplus_user_username", "");
                    String uidMessage = "Google connect gplus_uid: " + gplus_uid;
                    String usernameMessage = "Google connect desired_username: " + desired_username;
                    // Both the token callback and the credential save need a non-empty account
                    // email.
                    if (!TextUtils.isEmpty(accountName)) {
                        final String finalToken = token;
                        helper.activity.runOnUiThread(new Runnable() {
                            public void run() {
                                listener.onGoogleIdToken(finalToken);
                            }
                        });
                        String email = acct.getEmail();
                        String displayName = acct.getDisplayName();
                        Uri photoUrl = acct.getPhotoUrl();
                        Credential credential = new Credential.Builder(email).setName(displayName).setProfilePictureUri(photoUrl).setAccountType(IdentityProviders.GOOGLE).build();
                        // No callback is given, so the outcome of this save is only logged.
                        helper.saveCredentialWithCallback(credential, (CredentialSaveCallback) null);
                    }
                } else if (listener != null && !TextUtils.isEmpty(accountName)) {
                    helper.activity.runOnUiThread(new Runnable() {
                        public void run() {
                            apiClient.disconnect();
                            listener.onSignInFailed();
                        }
                    });
                }

                try {
                    // Runs for every non-empty token, including the failure case, after the
                    // listener call has been queued; errors are only logged.
                    GoogleAuthUtil.clearToken(helper.context, token);
                } catch (GoogleAuthException e) {
                    Log.e("h.c.c.s.f1", "error clearing token", e);
                } catch (IOException e) {
                    Log.e("h.c.c.s.f1", "error clearing token", e);
                }
            } else if (listener != null && !TextUtils.isEmpty(accountName)) {
                helper.activity.runOnUiThread(new Runnable() {
                    public void run() {
                        GoogleApiClient client = apiClient;
                        if (client != null) {
                            client.disconnect();
                        }

                        listener.onSignInFailed();
                    }
                });
            }
        } else {
            // With no account, failure is reported without checks, so listener and apiClient are
            // expected to be non-null here.
            helper.activity.runOnUiThread(new Runnable() {
                public void run() {
                    apiClient.disconnect();
                    listener.onSignInFailed();
                }
            });
        }

    }
}
