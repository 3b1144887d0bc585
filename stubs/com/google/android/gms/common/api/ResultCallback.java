package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' receiver of a pending call's result, called on the main thread.
 */
public interface ResultCallback<R extends Result> {

    void onResult(R result);
}
