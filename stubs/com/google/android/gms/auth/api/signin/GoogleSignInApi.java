package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;

/**
 * Stand-in for Play services' sign-in entry points of {@code Auth.GoogleSignInApi}.
 */
public interface GoogleSignInApi {

    /** Signs in without a screen, with the account already signed in on this device. */
    OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client);

    /** Reads the answer of the sign-in screen; null for no answer. */
    GoogleSignInResult getSignInResultFromIntent(Intent data);
}
