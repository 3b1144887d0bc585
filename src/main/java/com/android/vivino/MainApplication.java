package com.android.vivino;

import android.util.Log;

import com.soltator.android.CoreApplication;

/**
 * The application: sets up, in onCreate, the shared state that the screens and jobs read.
 */
public class MainApplication extends CoreApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /** Logs the event; no analytics service is attached. */
    @Override
    public void trackEvent(String category, String label) {
        Log.i(TAG, category + ": " + label);
    }
}
