package com.google.android.gms.auth.api;

import android.accounts.Account;
import android.content.Intent;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResult;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.CredentialsClient;
import com.google.android.gms.auth.api.credentials.CredentialsApi;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.OptionalPendingResultImpl;
import com.google.android.gms.tasks.Task;

import java.util.List;

/**
 * Stand-in for Play services' sign-in and credential APIs, answered on the device by the
 * stand-ins of GoogleSignIn (the signed-in account) and CredentialsClient (saved credentials).
 */
public final class Auth {

    public static final Api<AuthCredentialsOptions> CREDENTIALS_API = new Api<>("Auth.CREDENTIALS_API");
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API");

    public static final CredentialsApi CredentialsApi = new CredentialsApi() {
        @Override
        public PendingResult<Status> save(GoogleApiClient client, Credential credential) {
            return statusOf(Credentials.getClient(client.getContext()).save(credential));
        }

        @Override
        public PendingResult<CredentialRequestResult> request(GoogleApiClient client, CredentialRequest request) {
            CredentialsClient store = Credentials.getClient(client.getContext());
            List<Credential> saved = store.saved(request);
            Credential one = saved.size() == 1 && store.autoSignIn() ? saved.get(0) : null;
            Status status = one != null ? Status.RESULT_SUCCESS : saved.isEmpty()
                    ? new Status(CommonStatusCodes.SIGN_IN_REQUIRED)
                    : new Status(CommonStatusCodes.RESOLUTION_REQUIRED, null,
                    store.getPickerIntent(saved));
            return new OptionalPendingResultImpl<>(new CredentialRequestResult() {
                @Override
                public Credential getCredential() {
                    return one;
                }

                @Override
                public Status getStatus() {
                    return status;
                }
            });
        }
    };

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        /**
         * Succeeds with the account signed in on the device, when there is one and it is the
         * account the client's options name (if they name one); else SIGN_IN_REQUIRED.
         */
        @Override
        public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
            // This answers at once from the account last signed in on the device and never
            // contacts Google's servers, whereas Play services' silent sign-in may make a network
            // call to refresh the account's tokens before the result is ready.
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(client.getContext());
            GoogleSignInOptions options = (GoogleSignInOptions) client.getApiOptions(GOOGLE_SIGN_IN_API);
            Account wanted = options == null ? null : options.getAccount();
            if (account == null || (wanted != null && !wanted.name.equals(account.getEmail()))) {
                return new OptionalPendingResultImpl<>(new GoogleSignInResult(null, new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
            }
            return new OptionalPendingResultImpl<>(new GoogleSignInResult(account, Status.RESULT_SUCCESS));
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null) {
                return null;
            }
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            if (task.isSuccessful()) {
                return new GoogleSignInResult(task.getResult(), Status.RESULT_SUCCESS);
            }
            return new GoogleSignInResult(null, ((ApiException) task.getException()).getStatus());
        }
    };

    private Auth() {
    }

    private static PendingResult<Status> statusOf(Task<Void> task) {
        return new OptionalPendingResultImpl<>(task.isSuccessful() ? Status.RESULT_SUCCESS
                : new Status(CommonStatusCodes.ERROR, String.valueOf(task.getException())));
    }

    /** Options of the credentials API. */
    public static final class AuthCredentialsOptions {
    }
}
