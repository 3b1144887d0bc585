package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' status codes shared by all APIs.
 */
public class CommonStatusCodes {

    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int RESOLUTION_REQUIRED = 6;
    public static final int INTERNAL_ERROR = 8;
    public static final int ERROR = 13;
}
