package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Play services' OAuth tokens of device accounts. Only the account signed in with
 * Google sign-in gets tokens: a new random token per account and scope, kept until cleared.
 */
public final class GoogleAuthUtil {

    private static final Map<String, String> TOKENS = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private GoogleAuthUtil() {
    }

    /** A token of {@code account} for {@code scope}; fails for an account not signed in. */
    public static synchronized String getToken(Context context, Account account, String scope)
            throws IOException, GoogleAuthException {
        GoogleSignInAccount signedIn = GoogleSignIn.getLastSignedInAccount(context);
        if (account == null || signedIn == null || !account.name.equals(signedIn.getEmail())) {
            throw new GoogleAuthException("BadAuthentication: account is not signed in");
        }
        String key = account.name + " " + scope;
        String token = TOKENS.get(key);
        if (token == null) {
            token = "ya29." + Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
            TOKENS.put(key, token);
        }
        return token;
    }

    /** Forgets {@code token}, so the next request makes a new one. */
    public static synchronized void clearToken(Context context, String token) throws GoogleAuthException, IOException {
        TOKENS.values().remove(token);
    }
}
