package com.google.firebase.database;

/** Stand-in for Firebase's DatabaseError: why a listener was cancelled. */
public class DatabaseError {
}
