package com.google.firebase.database;

/** Stand-in for Firebase's GenericTypeIndicator: subclass it to name a generic value type. */
public abstract class GenericTypeIndicator<T> {
}
