package com.google.android.gms.auth.api.credentials;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Play services' credential calls of {@code Auth.CredentialsApi}.
 */
public interface CredentialsApi {

    /** Saves the credential on the device, replacing one of the same id and account type. */
    PendingResult<Status> save(GoogleApiClient client, Credential credential);

    /**
     * Reads the saved credential that fits the request: the only one, given at once while auto
     * sign-in is on; else, when any fit, RESOLUTION_REQUIRED with the picker screen, which answers
     * with the credential picked under Credential.EXTRA_KEY; else SIGN_IN_REQUIRED.
     */
    PendingResult<CredentialRequestResult> request(GoogleApiClient client, CredentialRequest request);
}
