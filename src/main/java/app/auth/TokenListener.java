package app.auth;

/** Told the OAuth token of the Google account, or that none was had. */
public interface TokenListener {
    void onTokenReceived(String token);

    void onTokenError();
}
