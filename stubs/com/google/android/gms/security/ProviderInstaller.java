package com.google.android.gms.security;

import android.content.Context;

import java.security.Security;

/**
 * Stand-in for Play services' installer of an updated security provider. There is none to
 * install here: it checks that the platform has a TLS provider and keeps it.
 */
public class ProviderInstaller {

    public static void installIfNeeded(Context context) {
        if (Security.getProviders("SSLContext.TLS") == null) {
            throw new SecurityException("No TLS provider");
        }
    }
}
