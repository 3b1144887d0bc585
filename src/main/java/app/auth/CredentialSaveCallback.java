package app.auth;

/** Told whether sign-in details were saved for the next sign-in. */
public interface CredentialSaveCallback {
    void onSaved();

    void onSaveFailed();
}
