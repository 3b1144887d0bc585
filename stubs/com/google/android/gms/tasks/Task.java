package com.google.android.gms.tasks;

/**
 * Stand-in for Play services' Task (no registry serves it): the result of an asynchronous
 * operation. Listeners run on the main thread once the task has completed.
 */
public abstract class Task<TResult> {

    /** True when the task completed without an exception. */
    public abstract boolean isSuccessful();

    public abstract TResult getResult();

    /** The result; an exception of the given type that failed the task is thrown as it is. */
    public abstract <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X;

    public abstract Exception getException();

    /** Calls the listener on the main thread once the task is complete. */
    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}
