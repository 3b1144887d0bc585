package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase's app object (Firebase is an outside service). initializeApp reads the
 * options from the app's string resources, as the google-services values would give them; it
 * keeps one default app.
 */
public class FirebaseApp {
    private static FirebaseApp defaultApp;

    private final FirebaseOptions options;

    private FirebaseApp(FirebaseOptions options) {
        this.options = options;
    }

    /** Creates the default app once; later calls return it unchanged. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            defaultApp = new FirebaseApp(FirebaseOptions.fromResource(app));
        }
        return defaultApp;
    }

    /** The default app, or null before initializeApp. */
    public static synchronized FirebaseApp getInstance() {
        return defaultApp;
    }

    public FirebaseOptions getOptions() {
        return options;
    }
}
