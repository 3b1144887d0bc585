package com.google.android.gms.auth;

/**
 * Stand-in for Play services' failure to get or clear an OAuth token.
 */
public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
