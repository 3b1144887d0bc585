package app.auth;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.vivino.MainApplication;
import com.android.vivino.jsonModels.AuthToken;
import com.android.vivino.restmanager.vivinomodels.UserBackend;
import com.facebook.AccessToken;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.IdentityProviders;
import com.soltator.android.CoreApplication;
import com.soltator.android.R;
import com.soltator.android.activities.BaseActivity;
import com.soltator.android.activities.MainActivity;

import java.util.HashSet;

import app.api.ApiProvider;
import app.common.ErrorParser;
import app.db.DatabaseHelper;
import app.location.CredentialHelper;
import app.location.CredentialReadCallback;
import app.location.GoogleSignInHelper;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The sign-in screen. A credential saved in Smart Lock signs in at once (a Google account
 * silently, a Facebook one with the Facebook login, an email with its password; with several
 * saved, the user picks one); else the user signs in with Google. The sign-in is traded with the
 * backend for its user, whose prefs and row are stored; the credential is saved for the next
 * time, and the main tabs open as that user.
 */
public class SignInActivity extends BaseActivity implements SignInListener, CredentialHelper.SignInListener, CredentialSaveCallback {

    /** Request code of the saved-credential picker (CredentialReadCallback). */
    static final int PICK_CREDENTIAL = 2;

    /** The prefs that belong to the signed-in user, removed at sign-out. */
    static final String[] USER_PREFS = {"userId", "prefs_user_roles", "token_expires_in", "token_added_time",
            "facebook_user_id", "pref_key_first_name", "pref_key_last_name", "pref_key_alias", "pref_key_bio",
            "pref_key_website", "pref_key_country", "pref_key_state", "profile_modified", "user_name",
            "googleplus_user_id", "googleplus_user_username", "googleplus_user_picture", "googleplus_email",
            "net_promoter_shown"};

    private CredentialHelper credentialHelper;
    private TextView message;
    private boolean done;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        message = findViewById(R.id.sign_in_message);
        findViewById(R.id.google_sign_in).setOnClickListener(v -> GoogleSignInHelper.getInstance().signIn(this, this));
        credentialHelper = new CredentialHelper(this);
        credentialHelper.initSignIn(null);
        CredentialRequest request = new CredentialRequest.Builder().setPasswordLoginSupported(true)
                .setAccountTypes(IdentityProviders.GOOGLE, IdentityProviders.FACEBOOK).build();
        Auth.CredentialsApi.request(credentialHelper.apiClient, request)
                .setResultCallback(new CredentialReadCallback(credentialHelper, this));
    }

    /** The picked credential goes to the credential helper; Google sign-in and save answers to the Google helper. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_CREDENTIAL) {
            credentialHelper.resolving = false;
            if (resultCode == RESULT_OK && data != null) {
                credentialHelper.onCredentialIntent(data, this);
            }
        } else {
            GoogleSignInHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSignInSuccess(String token, String accountId) {
        trade("google", token, accountId, null);
    }

    @Override
    public void onGoogleIdToken(String token) {
        trade("google", token, CoreApplication.getPreferences().getString("googleplus_user_id", null), null);
    }

    /** A saved Facebook credential signs in with the Facebook login of the device, if any. */
    @Override
    public void onFacebookCredential() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null) {
            onSignInError();
        } else {
            trade("facebook", token.getToken(), token.getUserId(), null);
        }
    }

    @Override
    public void onPasswordCredential(String email, String password) {
        trade("password", null, email, password);
    }

    @Override
    public void onSignInError() {
        message.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSignInFailed() {
        onSignInError();
    }

    /** Trades the sign-in with the backend for its user; a refusal or no answer shows the error. */
    private void trade(String grant, String token, String username, String password) {
        message.setVisibility(View.GONE);
        ApiProvider.getApi().getToken(grant, token, username, password).enqueue(new Callback<AuthToken>() {
            @Override
            public void onResponse(Call<AuthToken> call, Response<AuthToken> response) {
                if (response.isSuccessful() && response.body() != null && response.body().user != null) {
                    signedIn(grant, response.body(), username, password);
                } else {
                    onSignInError();
                }
            }

            @Override
            public void onFailure(Call<AuthToken> call, Throwable t) {
                onSignInError();
            }
        });
    }

    /**
     * Stores the signed-in user: the prefs the app reads for them, then the user row (with the
     * subscription, country and state, through ErrorParser.parseUser); then saves the credential.
     */
    private void signedIn(String grant, AuthToken auth, String username, String password) {
        UserBackend user = auth.user;
        SharedPreferences.Editor editor = CoreApplication.getPreferences().edit()
                .putLong("userId", user.getId())
                .putStringSet("prefs_user_roles", auth.roles == null ? new HashSet<>() : new HashSet<>(auth.roles))
                .putString("token_expires_in", String.valueOf(auth.expires_in))
                .putString("token_added_time", String.valueOf(System.currentTimeMillis()))
                .putString("pref_key_first_name", auth.first_name)
                .putString("pref_key_last_name", auth.last_name)
                .putString("pref_key_alias", user.getAlias())
                .putString("pref_key_bio", user.getBio())
                .putString("pref_key_website", user.getWebsite())
                .putBoolean("profile_modified", true);
        if ("facebook".equals(grant)) {
            editor.putString("facebook_user_id", username);
        }
        editor.commit();
        ErrorParser.parseUser(user);
        String name = auth.first_name == null ? user.getAlias() : auth.first_name + " " + auth.last_name;
        String email = auth.email == null ? username : auth.email;
        if ("google".equals(grant)) {
            GoogleSignInHelper.getInstance().saveCredential(this, new Credential.Builder(email).setName(name)
                    .setAccountType(IdentityProviders.GOOGLE).build(), this);
        } else if ("facebook".equals(grant)) {
            GoogleSignInHelper.getInstance().saveFacebookCredential(this, name, email, this);
        } else {
            GoogleSignInHelper.getInstance().saveEmailCredential(this, name, email, password, null, this);
        }
    }

    @Override
    public void onSaved() {
        openMain();
    }

    /** Not saved: the user signs in by hand next time. */
    @Override
    public void onSaveFailed() {
        openMain();
    }

    private void openMain() {
        if (!done) {
            done = true;
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    /**
     * Signs the user out: Smart Lock no longer signs in by itself, the queued jobs are dropped
     * (a job sends the user id it finds when it runs), the user's data and prefs are wiped, and
     * the sign-in screen replaces the app's screens.
     */
    public static void signOut(Activity activity) {
        GoogleSignInHelper.signOut(activity);
        new Thread(() -> {
            MainApplication.jobManager.clear();
            activity.runOnUiThread(() -> {
                DatabaseHelper.deleteAllData();
                SharedPreferences.Editor editor = CoreApplication.getPreferences().edit();
                for (String key : USER_PREFS) {
                    editor.remove(key);
                }
                editor.commit();
                activity.startActivity(new Intent(activity, SignInActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                activity.finish();
            });
        }).start();
    }
}
