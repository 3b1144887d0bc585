package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase's options: the realtime database URL, read from the string resource
 * "firebase_database_url" when the app defines one.
 */
public class FirebaseOptions {
    private final String databaseUrl;

    FirebaseOptions(String databaseUrl) {
        this.databaseUrl = databaseUrl;
    }

    static FirebaseOptions fromResource(Context context) {
        int id = context.getResources().getIdentifier("firebase_database_url", "string", context.getPackageName());
        return new FirebaseOptions(id == 0 ? null : context.getString(id));
    }

    public String getDatabaseUrl() {
        return databaseUrl;
    }
}
