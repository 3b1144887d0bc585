package app.auth;

/** Told the outcome of a Google sign-in: the account's OAuth token and id, or an error. */
public interface SignInListener {
    void onSignInSuccess(String token, String accountId);

    void onSignInError();
}
