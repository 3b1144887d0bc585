package com.google.android.gms.auth.api.credentials;

import android.content.Context;

/**
 * Stand-in for Play services' entry point to the device's credential store.
 */
public final class Credentials {

    private Credentials() {
    }

    public static CredentialsClient getClient(Context context) {
        return new CredentialsClient(context);
    }
}
