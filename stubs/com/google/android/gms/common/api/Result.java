package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' result of an API call; it carries the call's status.
 */
public interface Result {

    Status getStatus();
}
