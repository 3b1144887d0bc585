/*
 * Drives Google account sign-in and credential saving through Google Play services, and reports
 * each outcome to a listener on the main thread. signIn stores a SignInListener and launches the
 * sign-in intent with request code 9001. The hosting activity must pass its result to
 * onActivityResult, which caches the account profile in preferences and then fetches an OAuth
 * token on a worker thread. saveCredential and its email and account-type wrappers store
 * credentials, starting a resolution with code 779 when the user must confirm. One shared instance
 * from getInstance holds the listeners, the picked Credential and the last sign-in client.
 */
package app.location;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.android.vivino.MainApplication;
import com.android.vivino.jobqueue.MainGcmJobService;
import com.birbit.android.jobqueue.config.Configuration;
import com.birbit.android.jobqueue.scheduling.GcmJobSchedulerService;
import com.birbit.android.jobqueue.scheduling.Scheduler;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.CredentialsClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.soltator.android.CoreApplication;

import app.auth.CredentialSaveCallback;
import app.auth.TokenListener;
import app.auth.SignInListener;

import java.util.Date;

public class GoogleSignInHelper {

    /**
     * Created on the first getInstance call; its fields are the state shared between signIn,
     * onActivityResult and the credential methods.
     */
    public static GoogleSignInHelper instance;
    /**
     * Replaced on every signIn call and read when a 9001 result arrives, so only the most recent
     * caller is notified.
     */
    public SignInListener signInListener;

    /**
     * Used for 9002 results and dereferenced there without a null check, so it must be set before
     * such a result arrives.
     */
    public TokenListener tokenListener;
    /**
     * Bound to the main looper so callbacks posted from the token worker threads run on the UI
     * thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by onCredentialRetrieved from the credential picker result.
     */
    public Credential credential;
    /**
     * Rebuilt by each signIn call with the options configured there.
     */
    public GoogleSignInClient googleSignInClient;

    /**
     * Only ConnectionResult.SUCCESS (0) counts as available; any other status, including one that
     * needs an update, returns false.
     */
    public static boolean isPlayServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0;
    }

    /**
     * The first call creates the instance and later calls return that same object.
     */
    public static GoogleSignInHelper getInstance() {
        if (instance == null) {
            instance = new GoogleSignInHelper();
        }
        return instance;
    }

    /**
     * The expiry is stored as seconds and the creation time as epoch milliseconds, both as strings
     * in preferences; a missing or unparsable value leaves its variable at 0, which counts as
     * expired.
     */
    public static boolean isTokenExpired() {
        long expiresIn = 0;
        long addedTime = 0;
        try {
            expiresIn = Long.parseLong(MainApplication.getPreferences().getString("token_expires_in", "0"));
            addedTime = Long.parseLong(MainApplication.getPreferences().getString("token_added_time", "0"));
        } catch (Exception e) {
            Log.e("u0", "Exception : ", e);
        }
        long currentTime = new Date().getTime();
        // Example: addedTime 1,000,000 ms and expiresIn 3600 s give 1,000,000 + 3,600,000 =
        // 4,600,000 ms, so from that instant on the token is expired.
        long expirationTime = addedTime + (expiresIn * 1000);

        String debugInfo = "expireIn : " + expiresIn + " addedTime : " + addedTime + " Current time : " + currentTime + " Expiration : " + expirationTime;
        return expiresIn <= 0 || addedTime <= 0 || currentTime >= expirationTime;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Task<GoogleSignInAccount> result;
        // Each outcome becomes a Task so both request codes read success and failure the same way;
        // a null result from the intent is turned into an internal-error failure.
        GoogleSignInResult signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        if (signInResult == null) {
            result = Tasks.forException(new ApiException(Status.RESULT_INTERNAL_ERROR));
        } else if (signInResult.getStatus().isSuccess()) {
            GoogleSignInAccount gsa = signInResult.getSignInAccount();
            if (gsa != null) {
                result = Tasks.forResult(gsa);
            } else {
                result = Tasks.forException(new ApiException(signInResult.getStatus()));
            }
        } else {
            result = Tasks.forException(new ApiException(signInResult.getStatus()));
        }
        switch (requestCode) {
            // 779 is the code saveCredential uses for a save resolution.
            case 779:
                if (resultCode != Activity.RESULT_OK) {
                    Log.e("u0", "SAVE: Canceled by user");
                }
                break;
            // Sign-in result: on success the profile is cached and a token is requested, on
            // failure the listener gets onSignInError.
            case 9001:
                if (result.isSuccessful()) {
                    GoogleSignInAccount acct = result.getResult();
                    if (acct != null) {
                        // Profile fields are written before the token is fetched, so they are kept
                        // even if the token request fails; the picture key is written only when
                        // the account has a photo.
                        SharedPreferences.Editor preferencesEditor = CoreApplication.getPreferences().edit();
                        preferencesEditor.putString("user_name", acct.getEmail());
                        if (acct.getPhotoUrl() != null) {
                            preferencesEditor.putString("googleplus_user_picture", acct.getPhotoUrl().toString());
                        }
                        preferencesEditor.putString("googleplus_user_id", acct.getId());
                        preferencesEditor.putString("googleplus_user_username", acct.getDisplayName());
                        preferencesEditor.apply();
                        if (signInListener != null) {
                            // GoogleAuthUtil.getToken blocks on network I/O and cannot run on the
                            // main thread, so it runs here and posts its outcome back through
                            // handler.
                            new Thread(() -> {
                                try {
                                    GoogleSignInAccount gsa = result.getResult(ApiException.class);
                                    String token = GoogleAuthUtil.getToken(CoreApplication.instance, gsa.getAccount(), "oauth2:profile");
                                    String debugInfo = "token: " + token;
                                    // An empty or null token is reported as an error just like an
                                    // exception.
                                    if (!TextUtils.isEmpty(token)) {
                                        handler.post(() -> signInListener.onSignInSuccess(token, acct.getId()));
                                    } else {
                                        handler.post(() -> signInListener.onSignInError());
                                    }
                                } catch (Exception e) {
                                    Log.e("u0", "Exception", e);
                                    handler.post(() -> signInListener.onSignInError());
                                }
                            }).start();
                        }
                    }
                } else {
                    // This failure is reported straight away on the calling thread, not through
                    // handler.
                    if (signInListener != null) {
                        signInListener.onSignInError();
                    }
                }
                break;
            case 9002:
                // Token-only result: the same token fetch as for 9001, but nothing is cached and
                // the outcome goes to tokenListener.
                new Thread(() -> {
                    try {
                        GoogleSignInAccount gsa = result.getResult(ApiException.class);
                        String token = GoogleAuthUtil.getToken(CoreApplication.instance, gsa.getAccount(), "oauth2:profile");
                        String debugInfo = "token: " + token;
                        if (!TextUtils.isEmpty(token)) {
                            handler.post(() -> tokenListener.onTokenReceived(token));
                        } else {
                            handler.post(() -> tokenListener.onTokenError());
                        }
                    } catch (Exception e) {
                        Log.e("u0", "Exception", e);
                        handler.post(() -> tokenListener.onTokenError());
                    }
                }).start();
                break;
        }
    }

    /**
     * Only turns off automatic sign-in for the Credentials client; cached preferences and
     * googleSignInClient are left as they are.
     */
    public static void signOut(Context context) {
        CredentialsClient client = Credentials.getClient(context);
        client.disableAutoSignIn();
    }

    /**
     * Saves through an application-context client; the activity is used only to start a resolution
     * dialog, whose result comes back to onActivityResult as code 779.
     */
    public final void saveCredential(Activity activity, Credential credential, CredentialSaveCallback callback) {
        CredentialsClient client = Credentials.getClient(CoreApplication.instance);
        client.save(credential)
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        callback.onSaved();
                    } else {
                        Exception e = task.getException();
                        if (e instanceof ResolvableApiException) {
                            ResolvableApiException resolvableApiException = (ResolvableApiException) e;
                            try {
                                resolvableApiException.startResolutionForResult(activity, 779);
                            } catch (IntentSender.SendIntentException ex) {
                                Log.e("u0", "Failed to send resolution.", ex);
                            }
                        } else {
                            Log.w("u0", "Save failed");
                        }
                        // Called for every failure, including one where a resolution was just
                        // started, so a save the user later confirms is still first reported here
                        // as failed.
                        callback.onSaveFailed();
                    }
                });
    }

    /**
     * The calling activity must forward its onActivityResult to this helper, since the sign-in
     * result arrives there with code 9001.
     */
    public void signIn(Activity activity, SignInListener signInListener) {
        this.signInListener = signInListener;
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        builder.requestEmail();
        builder.requestId();
        builder.requestIdToken("YOUR_OAUTH_CLIENT_ID.apps.googleusercontent.com");
        builder.requestProfile();
        GoogleSignInOptions gso = builder.build();
        googleSignInClient = GoogleSignIn.getClient(activity, gso);
        activity.startActivityForResult(googleSignInClient.getSignInIntent(), 9001);
    }

    /**
     * Builds a picker of account hints that shows a cancel button and offers email identifiers for
     * the given account type; the caller launches the PendingIntent and passes the chosen
     * credential to onCredentialRetrieved.
     */
    public PendingIntent getCredentialPickerIntent(Context context) {
        CredentialsClient client = Credentials.getClient(context);
        CredentialPickerConfig config = new CredentialPickerConfig.Builder().setShowCancelButton(true).build();
        String[] supportedAuthMethods = new String[]{"https://accounts.google.com"};
        HintRequest credentialHintRequest = new HintRequest.Builder().setHintPickerConfig(config).setEmailAddressIdentifierSupported(true).setAccountTypes(supportedAuthMethods).build();
        return client.getHintPickerIntent(credentialHintRequest);
    }

    /**
     * The Parcelable is cast without a check, so anything other than a Credential throws
     * ClassCastException.
     */
    public void onCredentialRetrieved(Parcelable credential) {
        this.credential = (Credential) credential;
    }

    /**
     * Attaches a scheduler that runs queued jobs through MainGcmJobService to the job queue
     * configuration being built.
     */
    public static void setupJobScheduler(Context context, Configuration.Builder jobParameters) {
        Scheduler scheduler = GcmJobSchedulerService.createSchedulerFor(context, MainGcmJobService.class);
        jobParameters.scheduler(scheduler, true);
    }

    /**
     * Records the credential kind as a Crashlytics key, then saves a password credential whose id
     * is the email.
     */
    public void saveEmailCredential(Activity activity, String name, String email, String password, Uri pictureUri, CredentialSaveCallback callback) {
        Crashlytics.setString("google smart lock", "email");
        if (pictureUri == null) {
            pictureUri = null;
        }
        Credential emailCredential = new Credential.Builder(email).setName(name).setProfilePictureUri(pictureUri).setPassword(password).build();
        saveCredential(activity, emailCredential, callback);
    }

    /**
     * Saves a credential with no password, identified by the email and marked with the
     * account-type URL, through the same path as saveCredential.
     */
    public void saveFacebookCredential(Activity activity, String name, String email, CredentialSaveCallback callback) {
        Crashlytics.setString("google smart lock", "facebook");
        Credential facebookCredential = new Credential.Builder(email).setName(name).setAccountType("https://www.facebook.com").build();
        saveCredential(activity, facebookCredential, callback);
    }
}
