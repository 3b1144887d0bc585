/*
 * Receives a silent sign-in result that arrives later and passes it, with the stored listener,
 * through CredentialHelper.resolveSignInResult to handleGoogleSignIn.
 */
package app.location;

import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

public class SignInResultCallback implements ResultCallback {
    public final CredentialHelper helper;
    public final CredentialHelper.SignInListener listener;

    public SignInResultCallback(CredentialHelper helper, CredentialHelper.SignInListener listener) {
        this.helper = helper;
        this.listener = listener;
    }

    @Override
    public void onResult(Result result) {
        // The cast depends on this callback being set only on pending Google sign-in results, as
        // handleCredential does.
        GoogleSignInResult signInResult = (GoogleSignInResult) result;
        CredentialHelper.resolveSignInResult(helper, signInResult, listener);

    }
}
