package com.google.firebase.database;

/** Stand-in for a realtime-database reference: a location in the in-memory tree. */
public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path);
    }

    /** Replaces the value at this location (null removes it) and tells the listeners. */
    public void setValue(Object value) {
        database.write(path, value);
    }
}
