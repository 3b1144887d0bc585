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
import com.birbit.android.jobqueue.scheduling.GcmJobSchedulerService;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.auth_api.zzq;
import com.soltator.android.CoreApplication;

import e.b0.g0;

import app.auth.CredentialSaveCallback;
import app.auth.TokenListener;
import app.auth.SignInListener;
import h.g.a.b.c.f.a;
import h.g.a.b.c.f.h.b;
import h.g.a.b.c.f.h.c;
import h.g.a.b.e.i.e_2;
import h.g.a.b.e.i.l_2;
import h.g.a.b.e.l.s_2;
import h.g.a.b.v.k_2;

import java.util.Date;

/**
 * Google sign-in, token fetching and credential saving, shared through a single instance.
 */
public class GoogleSignInHelper {

    public static GoogleSignInHelper instance;
    public SignInListener signInListener;

    public TokenListener tokenListener;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public Credential credential;
    public h.g.a.b.c.f.h.b googleSignInClient;

    public static boolean isPlayServicesAvailable(Context context) {
        return h.g.a.b.e.b.e_4.c(context) == 0;
    }

    /**
     * Created on first call and kept for the rest of the process.
     */
    public static GoogleSignInHelper getInstance() {
        if (instance == null) {
            instance = new GoogleSignInHelper();
        }
        return instance;
    }

    /**
     * token_expires_in is in seconds and token_added_time in milliseconds. For example, added at
     * 1,000,000 ms with 3600 s gives expiry at 4,600,000 ms. Missing, zero, negative or unparsable
     * values count as expired.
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
        long expirationTime = addedTime + (expiresIn * 1000);

        String debugInfo = "expireIn : " + expiresIn + " addedTime : " + addedTime + " Current time : " + currentTime + " Expiration : " + expirationTime;
        return expiresIn <= 0 || addedTime <= 0 || currentTime >= expirationTime;
    }

    /**
     * The result intent becomes a task before branching: no parsed result gives a failed status,
     * and success without an account fails with the returned status.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        k_2<GoogleSignInAccount> result;
        c signInResult = h.g.a.b.c.f.h.d.h_2.a(data);
        if (signInResult == null) {
            result = h.g.a.b.e.l.w.b.a(g0.a(Status.g));
        } else if (signInResult.a.g()) {
            GoogleSignInAccount gsa = signInResult.b;
            if (gsa != null) {
                result = h.g.a.b.e.l.w.b.b(gsa);
            } else {
                result = h.g.a.b.e.l.w.b.a(g0.a(signInResult.a));
            }
        } else {
            result = h.g.a.b.e.l.w.b.a(g0.a(signInResult.a));
        }
        switch (requestCode) {
            // 779 is the code saveCredential uses for a save resolution. With no break, it logs a
            // cancel and then runs the 9001 handling on the same parsed result.
            case 779:
                if (resultCode != Activity.RESULT_OK) {
                    Log.e("u0", "SAVE: Canceled by user");
                }
            case 9001:
                if (result.d()) {
                    GoogleSignInAccount acct = result.b();
                    if (acct != null) {
                        // Profile fields are stored even when no sign-in listener is set.
                        SharedPreferences.Editor preferencesEditor = CoreApplication.getPreferences().edit();
                        preferencesEditor.putString("user_name", acct.f());
                        if (acct.j() != null) {
                            preferencesEditor.putString("googleplus_user_picture", acct.j().toString());
                        }
                        preferencesEditor.putString("googleplus_user_id", acct.getId());
                        preferencesEditor.putString("googleplus_user_username", acct.e());
                        preferencesEditor.apply();
                        if (signInListener != null) {
                            // The token is fetched on a new thread. Listener calls are posted
                            // through the main-looper handler, so they always run on the main
                            // thread.
                            new Thread(() -> {
                                try {
                                    GoogleSignInAccount gsa = result.a(h.g.a.b.e.i.b.class);
                                    // An empty token or any exception is reported as a sign-in
                                    // error.
                                    String token = h.g.a.b.c.b.a(CoreApplication.instance, gsa.d(), "oauth2:profile");
                                    String debugInfo = "token: " + token;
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
                    if (signInListener != null) {
                        signInListener.onSignInError();
                    }
                }
                break;
            // tokenListener must be set before a 9002 result arrives; it is used without a null
            // check.
            case 9002:
                new Thread(() -> {
                    try {
                        GoogleSignInAccount gsa = result.a(h.g.a.b.e.i.b.class);
                        String token = h.g.a.b.c.b.a(CoreApplication.instance, gsa.d(), "oauth2:profile");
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

    public static void signOut(Context context) {
        e_2 client = g0.b(context);
        s_2.a(a.g.disableAutoSignIn(client.asGoogleApiClient()));
    }

    /**
     * On a resolvable failure, the resolution starts with code 779 and onSaveFailed is still
     * called. Its outcome later comes back through onActivityResult.
     */
    public final void saveCredential(Activity activity, Credential credential, CredentialSaveCallback callback) {
        e_2 client = g0.b(CoreApplication.instance);
        s_2.a(a.g.save(client.asGoogleApiClient(), credential))
                .a(task -> {
                    if (task.d()) {
                        callback.onSaved();
                    } else {
                        Exception e = task.a();
                        if (e instanceof l_2) {
                            l_2 resolvableApiException = (l_2) e;
                            try {
                                resolvableApiException.a_4.a(activity, 779);
                            } catch (IntentSender.SendIntentException ex) {
                                Log.e("u0", "Failed to send resolution.", ex);
                            }
                        } else {
                            Log.w("u0", "Save failed");
                        }
                        callback.onSaveFailed();
                    }
                });
    }

    /**
     * Keeps the listener and starts the sign-in flow with code 9001; the outcome arrives in
     * onActivityResult.
     */
    public void signIn(Activity activity, SignInListener signInListener) {
        this.signInListener = signInListener;
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.r);
        builder.a.add(GoogleSignInOptions.m);
        builder.b();
        builder.d = true;
        builder.a("YOUR_OAUTH_CLIENT_ID.apps.googleusercontent.com");
        builder.e_4 = "YOUR_OAUTH_CLIENT_ID.apps.googleusercontent.com";
        builder.a.add(GoogleSignInOptions.l);
        GoogleSignInOptions gso = builder.a();
        g0.b(gso);
        googleSignInClient = new b(activity, gso);
        activity.startActivityForResult(googleSignInClient.a(), 9001);
    }

    public PendingIntent getCredentialPickerIntent(Context context) {
        e_2 client = g0.b(context);
        CredentialPickerConfig credentialPickerConfig = new CredentialPickerConfig(2, false, true, false, 1);
        CredentialPickerConfig config = new CredentialPickerConfig(2, false, true, false, 1);
        g0.b(config);
        // The hint request offers only accounts.google.com sign-ins.
        String[] supportedAuthMethods = new String[]{"https://accounts.google.com"};
        HintRequest credentialHintRequest = new HintRequest(2, config, true, false, supportedAuthMethods, false, null, null);
        return zzq.zzc(client.getApplicationContext(), (a.a_2) client.getApiOptions(), credentialHintRequest);
    }

    /**
     * The parcelable must be a Credential, or the cast throws ClassCastException.
     */
    public void onCredentialRetrieved(Parcelable credential) {
        this.credential = (Credential) credential;
    }

    public static void setupJobScheduler(Context context, h.d.a.a.w.a.b jobParameters) {
        h.d.a.a.c0.b scheduler = GcmJobSchedulerService.a(context, MainGcmJobService.class);
        h.d.a.a.w.a job = jobParameters.a;
        job.k = scheduler;
        job.o = true;
    }

    public void saveEmailCredential(Activity activity, String name, String email, String password, Uri pictureUri, CredentialSaveCallback callback) {
        Crashlytics.setString("google smart lock", "email");
        if (pictureUri == null) {
            pictureUri = null;
        }
        // The credential is keyed by email, with the password as its secret.
        Credential emailCredential = new Credential(email, name, pictureUri, null, password, null, null, null);
        saveCredential(activity, emailCredential, callback);
    }

    public void saveFacebookCredential(Activity activity, String name, String email, CredentialSaveCallback callback) {
        Crashlytics.setString("google smart lock", "facebook");
        // No password is stored; the Facebook URL fills the account type argument.
        Credential facebookCredential = new Credential(email, name, null, null, null, "https://www.facebook.com", null, null);
        saveCredential(activity, facebookCredential, callback);
    }
}
