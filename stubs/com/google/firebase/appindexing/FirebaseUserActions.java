package com.google.firebase.appindexing;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Firebase App Indexing's user actions (an outside service): keeps the actions
 * started and not yet ended, and logs each start and end.
 */
public class FirebaseUserActions {
    private static FirebaseUserActions instance;

    public final List<Action> started = new ArrayList<>();

    public static synchronized FirebaseUserActions getInstance() {
        if (instance == null) {
            instance = new FirebaseUserActions();
        }
        return instance;
    }

    public synchronized void start(Action action) {
        started.add(action);
        Log.i("FirebaseUserActions", "start " + action.type + " " + action.name + " " + action.url);
    }

    public synchronized void end(Action action) {
        started.remove(action);
        Log.i("FirebaseUserActions", "end " + action.type + " " + action.name + " " + action.url);
    }
}
