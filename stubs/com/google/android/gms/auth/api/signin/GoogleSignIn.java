package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Play services' Google sign-in. No account is signed in on the device until a
 * sign-in screen answers with one: the answer intent carries the account under
 * {@link #EXTRA_ACCOUNT} (tests put it there) or a failure status under {@link #EXTRA_STATUS}.
 * The signed-in account is the one silent sign-in and token requests then use.
 */
public final class GoogleSignIn {

    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_ACCOUNT = "googleSignInAccount";
    public static final String EXTRA_STATUS = "googleSignInStatus";
    static final int SIGN_IN_FAILED = 12500;
    static final int SIGN_IN_CANCELLED = 12501;

    private static GoogleSignInAccount signedIn;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    /** The account the sign-in screen answered with, or its failure as an ApiException. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInResult result = resultFromIntent(data);
        if (result == null) {
            return Tasks.forException(new ApiException(Status.RESULT_INTERNAL_ERROR));
        }
        if (result.isSuccess() && result.getSignInAccount() != null) {
            return Tasks.forResult(result.getSignInAccount());
        }
        return Tasks.forException(new ApiException(result.getStatus()));
    }

    static GoogleSignInResult resultFromIntent(Intent data) {
        if (data == null) {
            return null;
        }
        GoogleSignInAccount account = data.getParcelableExtra(EXTRA_ACCOUNT);
        if (account != null) {
            setSignedIn(account);
            return new GoogleSignInResult(account, Status.RESULT_SUCCESS);
        }
        int code = data.getIntExtra(EXTRA_STATUS, SIGN_IN_CANCELLED);
        return new GoogleSignInResult(null, new Status(code == CommonStatusCodes.SUCCESS ? SIGN_IN_FAILED : code));
    }

    static synchronized void setSignedIn(GoogleSignInAccount account) {
        signedIn = account;
    }

    /** The account signed in on the device, or null. */
    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedIn;
    }
}
