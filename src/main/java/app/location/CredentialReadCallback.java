package app.location;

import android.content.IntentSender;
import android.util.Log;

import com.google.android.gms.auth.api.credentials.CredentialRequestResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

/**
 * Callback for a credential request. A credential that was read is passed on to the SignInListener.
 */
public class CredentialReadCallback implements ResultCallback {
    public final CredentialHelper helper;
    public final CredentialHelper.SignInListener listener;

    public CredentialReadCallback(CredentialHelper helper, CredentialHelper.SignInListener listener) {
        this.helper = helper;
        this.listener = listener;
    }

    @Override
    public void onResult(Result result) {
        CredentialRequestResult customResult = (CredentialRequestResult) result;
        Status status = customResult.getStatus();
        if (status.isSuccess()) {
            // The credential was read without any user interaction.
            CredentialHelper.resolveCredential(helper, customResult.getCredential(), listener);
        } else if (status.getStatusCode() == CommonStatusCodes.RESOLUTION_REQUIRED) {
            // resolving is set only after startResolutionForResult returns, and is reset if the
            // intent cannot be sent, so a later result may try again.
            if (!helper.resolving) {
                // Let the user resolve the request, e.g. by picking a saved credential.
                try {
                    // Request code 2 marks the read picker, while save resolutions use 3.
                    // helper.activity must be non-null.
                    status.startResolutionForResult(helper.activity, 2);
                    helper.resolving = true;
                } catch (IntentSender.SendIntentException e) {
                    //Could not resolve the request
                    Log.e("h.c.c.s.f1", "Failed to send Credentials intent.", e);
                    helper.resolving = false;
                }
            }
        }
    }
}
