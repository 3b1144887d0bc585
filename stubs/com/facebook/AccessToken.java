package com.facebook;

/**
 * Stand-in for the Facebook SDK's access token (Facebook login is an outside service, not
 * reached here). No one is logged in: the current token is null unless a test sets one.
 */
public final class AccessToken {

    private static AccessToken current;

    private final String token;
    private final String userId;

    /** A token for the app {@code applicationId} and the user {@code userId}. */
    public AccessToken(String token, String applicationId, String userId) {
        this.token = token;
        this.userId = userId;
    }

    /** The token of the logged-in user, or null when no one is logged in. */
    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    /** The Facebook id of the logged-in user. */
    public String getUserId() {
        return userId;
    }
}
