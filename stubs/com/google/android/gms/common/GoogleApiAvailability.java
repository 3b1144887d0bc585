package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Play services' availability check. The stand-ins in this build serve every API
 * the app uses, so services count as available.
 */
public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** {@link ConnectionResult#SUCCESS}: the stand-ins are always there. */
    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
