package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in for Play services' result of a call that may still be running.
 */
public abstract class PendingResult<R extends Result> {

    /** Waits at most {@code time} for the result. */
    public abstract R await(long time, TimeUnit unit);

    /** Hands the result to {@code callback} on the main thread once it is there. */
    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
