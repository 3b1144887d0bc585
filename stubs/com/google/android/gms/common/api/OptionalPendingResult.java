package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' pending result that may already be done.
 */
public abstract class OptionalPendingResult<R extends Result> extends PendingResult<R> {

    public abstract boolean isDone();
}
