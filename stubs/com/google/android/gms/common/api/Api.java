package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' handle of one API that a client can be built with; {@code O} is
 * the type of its options.
 */
public final class Api<O> {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
