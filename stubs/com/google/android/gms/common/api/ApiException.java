package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' failed call, carrying its status.
 */
public class ApiException extends Exception {

    protected final Status mStatus;

    public ApiException(Status status) {
        super(status.getStatusCode() + ": " + status);
        this.mStatus = status;
    }

    public Status getStatus() {
        return mStatus;
    }
}
