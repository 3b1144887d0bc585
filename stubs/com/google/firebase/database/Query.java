package com.google.firebase.database;

/**
 * Stand-in for a realtime-database query: a location whose value listeners can hear. See
 * FirebaseDatabase.
 */
public class Query {
    final FirebaseDatabase database;
    final String path;

    Query(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    /** Hears the current value now and every later change, on the main thread. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        synchronized (database) {
            database.listeners.add(new Object[]{path, listener});
        }
        database.deliver(path, listener);
        return listener;
    }

    /** Stops the listener hearing later changes. */
    public void removeEventListener(ValueEventListener listener) {
        synchronized (database) {
            database.listeners.removeIf(entry -> entry[1] == listener);
        }
    }

    /** Hears the current value once, on the main thread. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.deliver(path, listener);
    }
}
