/*
 * Wraps Google Play services sign-in. It builds a GoogleApiClient with the Credentials and Google
 * Sign-In APIs, routes read credentials by account type to a SignInListener, and saves credentials
 * once the client is connected. Google credentials go through silent sign-in; a successful result
 * starts GoogleSignInThread for the ID token, and a credential built from the account is saved.
 * credentialToSave holds a pending save, which the connection callback retries and a successful
 * save clears. getCurrentLocation separately blocks on its own short-lived client to fetch one
 * location fix.
 */
package app.location;

import android.Manifest;
import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.IdentityProviders;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResolvingResultCallbacks;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.OptionalPendingResultImpl;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.security.ProviderInstaller;
import com.soltator.android.CoreApplication;

import app.auth.CredentialSaveCallback;
import app.common.CollectionHelper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * This class holds all the instances and code to interact with Credentials API
 */
public class CredentialHelper {

    /**
     * Stays null when the helper is built from a plain Context; client auto-management and
     * resolution dialogs use it.
     */
    public FragmentActivity activity = null;
    public GoogleApiClient apiClient;
    public final Context context;
    /**
     * A credential waiting to be saved; onConnected saves it, and a successful save sets it back
     * to null.
     */
    public Credential credentialToSave;
    public Credential credential;
    /**
     * Set by CredentialReadCallback once a resolution dialog has started, so a second one is not
     * opened.
     */
    public boolean resolving = false;

    public CredentialHelper(Context context) {
        this.context = context;
    }

    public CredentialHelper(FragmentActivity activity) {
        // The activity's base context is kept as context, then the activity itself is stored.
        this(activity.getBaseContext());
        this.activity = activity;
    }

    /**
     * Static entry point that sets the pending credential on the given helper and returns the same
     * credential.
     */
    public static Credential setCredentialToSave(CredentialHelper helper, Credential credentialToSave) {
        helper.credentialToSave = credentialToSave;
        return credentialToSave;
    }

    public static void resolveCredential(CredentialHelper helper, Credential credential, SignInListener listener) {
        helper.handleCredential(credential, listener);
    }

    public static void resolveSignInResult(CredentialHelper helper, GoogleSignInResult result, SignInListener listener) {
        helper.handleGoogleSignIn(result, listener);
    }

    /**
     * Any exception from ProviderInstaller is logged rather than thrown, so callers go on either
     * way.
     */
    public static void installSecurityProvider(Context context) {
        try {
            ProviderInstaller.installIfNeeded(context);
        } catch (Exception e) {
            CollectionHelper.logError("Exception: ", e, "h.c.c.s.f1");
        }
    }

    /**
     * When received credential intent
     */
    public void onCredentialIntent(Intent data, SignInListener listener) {
        // Obtain the Credential from the Intent.
        Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
        handleCredential(credential, listener);

    }

    /**
     * This tag is used for log calls in this class and its callbacks.
     */
    public static String getTag() {
        return "f1";
    }

    /**
     * Stop the automatic management of the API client for the activity.
     */
    public void connectApiClient() {

        // Needs apiClient built by initSignIn and the same activity that auto-management was set
        // up with.
        apiClient.stopAutoManage(activity);
    }

    /**
     * Build the Google Signin engine
     */
    public void initSignIn(final String emailScope) {
        // Starts from the default sign-in options and adds an ID-token request and, if given, an
        // account name, so silent sign-in targets that account.
        GoogleSignInOptions.Builder options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);

        options.requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com");


        if (emailScope != null) {

            options.setAccountName(emailScope);

        }

        GoogleApiClient.Builder apiClientBuilder = new GoogleApiClient.Builder(context);
        // Once connected, any pending credentialToSave is saved; saveCredential ignores null, so
        // nothing happens when none is pending.
        apiClientBuilder.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {
                getTag();
                saveCredential(credentialToSave);
            }

            @Override
            public void onConnectionSuspended(int i) {
                getTag();
            }
        });

        apiClientBuilder.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
                Log.w(getTag(), "onConnectionFailed");
            }
        });
        apiClientBuilder.addApi(Auth.CREDENTIALS_API);
        apiClientBuilder.addApi(Auth.GOOGLE_SIGN_IN_API, options.build());
        // Auto-management ties the client's connect and disconnect to the activity's lifecycle,
        // using client id 0.
        if (activity != null) {
            apiClientBuilder.enableAutoManage(activity, 0, new GoogleApiClient.OnConnectionFailedListener() {
                @Override
                public void onConnectionFailed(ConnectionResult result) {
                    Log.w(getTag(), "onConnectionFailed:" + result);
                }
            });
        }
        try {
            // If build throws IllegalStateException, the error is logged and apiClient keeps its
            // earlier value, which may be null.
            apiClient = apiClientBuilder.build();
        } catch (
                IllegalStateException e) {
            Log.e("h.c.c.s.f1", "IllegalStateException: " + e);
        }
    }

    public final void handleCredential(Credential credential, SignInListener listener) {
        // Google accounts go through silent sign-in, Facebook accounts are handed to the listener,
        // and any other type is treated as an id and password pair.
        String message = "handleCredential:" + credential.getAccountType() + ":" + credential.getId();
        if (IdentityProviders.GOOGLE.equals(credential.getAccountType())) {
            // Rebuilds apiClient with the credential's id as the account name before silent
            // sign-in uses it.
            initSignIn(credential.getId());
            GoogleSignInApi builder = Auth.GoogleSignInApi;
            OptionalPendingResult<GoogleSignInResult> pendingResult = builder.silentSignIn(apiClient);
            // A result that is ready at once is handled here synchronously, and the zero-timeout
            // await only fetches it. Otherwise SignInResultCallback delivers the result later.
            if (pendingResult.isDone()) {
                OptionalPendingResultImpl<GoogleSignInResult> optionalResult = (OptionalPendingResultImpl<GoogleSignInResult>) pendingResult;
                if (optionalResult.isDone()) {
                    handleGoogleSignIn(optionalResult.await(0L, TimeUnit.MILLISECONDS), listener);
                } else {
                    throw new IllegalStateException("Result is not available. Check that isDone() returns true before calling get().");
                }
            } else {
                SignInResultCallback callback = new SignInResultCallback(CredentialHelper.this, listener);
                pendingResult.setResultCallback(callback);
            }
        } else if (IdentityProviders.FACEBOOK.equals(credential.getAccountType())) {
            listener.onFacebookCredential();
        } else {
            // Other
            listener.onPasswordCredential(credential.getId(), credential.getPassword());
        }
    }

    /**
     * Handle response from the Google sign in intent.
     */
    public void handleSignInIntent(Intent data, SignInListener listener) {
        GoogleSignInResult signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        handleGoogleSignIn(signInResult, listener);
    }

    /*
      For Google SignIn.
     */
    public final void handleGoogleSignIn(GoogleSignInResult result, SignInListener listener) {
        // Needs apiClient; without one the result is dropped. Only a successful status goes on.
        String message = "handleGoogleSignIn:" + (result == null ? "null" : result.getStatus());
        CoreApplication.instance.onMessage("handleGoogleSignIn");
        if (apiClient != null) {
            try {
                boolean valid = result != null && result.getStatus().isSuccess();
                if (valid) {

                    GoogleSignInAccount account = result.getSignInAccount();
                    GoogleApiClient params = apiClient = apiClient;
                    if (result.getStatus().isSuccess()) {
                        // The thread stores the account and fetches the token away from the
                        // caller's thread, while this method goes on to save a credential built
                        // from the account.
                        GoogleSignInThread googleSignIn = new GoogleSignInThread(this, result, params, listener);
                        googleSignIn.start();
                    }
                    // Missing account fields fall back to an empty string and Uri.EMPTY, so the
                    // credential builder still gets values.
                    String email = account != null ? account.getEmail() : "";
                    String displayName = account != null ? account.getDisplayName() : "";
                    Uri photoUrl = account != null ? account.getPhotoUrl() : Uri.EMPTY;

                    CoreApplication.instance.onMessage("email: " + email);
                    CoreApplication.instance.onMessage("displayName: " + displayName);
                    CoreApplication.instance.onMessage("photoUrl: " + photoUrl);

                    Credential credential = new Credential.Builder(email).setName(displayName).setProfilePictureUri(photoUrl).setAccountType(IdentityProviders.GOOGLE).build();
                    // saveCredential sends this only when apiClient is connected; otherwise it
                    // stays in credentialToSave for onConnected.
                    saveCredential(credential);

                }
            } catch (Exception e) {
                CoreApplication.instance.onError(e);
            }
        }
    }


    /**
     * Saves the credential when the API client is connected.
     */
    public final void saveCredential(Credential credential) {
        // Null input and a missing client are both ignored, and nothing is stored in either case.
        if (credential == null) {
            // Input is null
        } else if (apiClient == null) {
            // GoogleApiClient not initialized
        } else {
            // Saving the Credential sets whether the user is signed in.
            credentialToSave = credential;
            // When the client is not connected, the credential stays in credentialToSave until
            // initSignIn's onConnected callback retries it.
            if (apiClient.isConnected()) {
                // Request code 3 is used if the save needs the user to resolve it through the
                // activity.
                ResolvingResultCallbacks saveCallback = new ResolvingResultCallbacks(activity, 3) {
                    @Override
                    public void onSuccess(Result result) {
                        Status status = (Status) result;
                        getTag();
                        String message = "save:SUCCESS:" + status;
                        // A successful save clears the pending credential so that a later
                        // connection does not save it again.
                        setCredentialToSave(CredentialHelper.this, null);
                    }

                    @Override
                    public void onUnresolvableFailure(Status status) {
                        String tag = getTag();
                        String message = "save:FAILURE:" + status;
                        Log.w(tag, message);
                        // An unresolvable failure also drops the pending credential, so it is not
                        // retried.
                        credentialToSave = null;
                    }
                };
                Auth.CredentialsApi.save(apiClient, credentialToSave).setResultCallback(saveCallback);
            }
        }
    }

    public void restoreState(Bundle state) {
        // Restores both credentials under their bundle keys; each is null if its key is absent.
        credential = state.getParcelable("key_credential");
        credentialToSave = state.getParcelable("key_credential_to_save");
    }

    public Location getCurrentLocation() {
        // Returns null without apiClient or fine-location permission. apiClient is only checked
        // here; the lookup itself uses a separate client.
        if (apiClient == null || ContextCompat.checkSelfPermission(CoreApplication.instance, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        Location lastLocation = null;
        GoogleApiClient.Builder apiClientBuilder = new GoogleApiClient.Builder(CoreApplication.instance).addApi(LocationServices.API);
        GoogleApiClient client = apiClientBuilder.build();
        // Blocks for up to 5 s, so callers must be off the main thread. If the connection fails,
        // null is returned.
        client.blockingConnect(5L, TimeUnit.SECONDS);

        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(100);
        mLocationRequest.setNumUpdates(1);

        if (client.isConnected()) {
            // The last known location is the fallback if no fresh update arrives within 3 s.
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(client);
            final CountDownLatch latch = new CountDownLatch(1);
            final AtomicReference<Location> update = new AtomicReference<>();
            LocationListener listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // The update is handed back to the waiting caller; the listener is removed
                    // after the 3 s wait, so later updates do not reach it.
                    update.set(location);
                    latch.countDown();
                }
            };
            // Updates arrive on the main looper while this thread waits on the latch, which is
            // another reason the caller must not be the main thread.
            LocationServices.FusedLocationApi.requestLocationUpdates(client, mLocationRequest, listener, Looper.getMainLooper());
            try {
                latch.await(3L, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // An interruption ends the wait early and restores the interrupt flag; the last
                // known location is still returned.
                Thread.currentThread().interrupt();
            }
            LocationServices.FusedLocationApi.removeLocationUpdates(client, listener);
            if (update.get() != null) {
                lastLocation = update.get();
            }
        }
        // The temporary client is disconnected on every path that got past the permission check.
        client.disconnect();

        return lastLocation;
    }

    /**
     * Unlike saveCredential, nothing is kept for later: without a connection the save is skipped.
     * apiClient must be non-null, and callback may be null.
     */
    public final void saveCredentialWithCallback(Credential credential, final CredentialSaveCallback callback) {
        if (credential == null) {
            // Input is null
        } else {
            // Saving the Credential sets whether the user is signed in.
            if (apiClient.isConnected()) {
                ResolvingResultCallbacks saveCallback = new ResolvingResultCallbacks(activity, 3) {
                    @Override
                    public void onSuccess(Result result) {
                        Status status = (Status) result;
                        getTag();
                        String methodName = "CredentialsApi onSuccess: ";
                        String message = (new StringBuilder(methodName)).append(status).toString();
                        if (callback != null)
                            callback.onSaved();
                    }

                    @Override
                    public void onUnresolvableFailure(Status status) {
                        Log.w(getTag(), (new StringBuilder("CredentialsApi onUnresolvableFailure: ")).append(status).toString());
                        if (callback != null)
                            callback.onSaveFailed();
                    }
                };
                Auth.CredentialsApi.save(apiClient, credential).setResultCallback(saveCallback);
            }
        }
    }

    /**
     * Receives the outcome of sign-in: a password pair, a Facebook account, a Google ID token or a
     * failure.
     */
    public interface SignInListener {
        void onPasswordCredential(String email, String password);

        void onSignInFailed();

        void onGoogleIdToken(String token);

        void onFacebookCredential();
    }
}
