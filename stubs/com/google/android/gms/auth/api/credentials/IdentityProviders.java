package com.google.android.gms.auth.api.credentials;

/**
 * Stand-in for Play services' account types of credentials that sign in through a provider.
 */
public final class IdentityProviders {

    public static final String GOOGLE = "https://accounts.google.com";
    public static final String FACEBOOK = "https://www.facebook.com";

    private IdentityProviders() {
    }
}
