package com.google.firebase.database;

/** Stand-in for Firebase's DatabaseException: a database call or value conversion failed. */
public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}
