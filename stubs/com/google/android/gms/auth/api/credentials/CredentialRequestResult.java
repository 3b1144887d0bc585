package com.google.android.gms.auth.api.credentials;

import com.google.android.gms.common.api.Result;

/**
 * Stand-in for Play services' result of a credential request: a status and the credential read.
 */
public interface CredentialRequestResult extends Result {

    Credential getCredential();
}
