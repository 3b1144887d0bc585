package com.crashlytics.android.core;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Crashlytics core (an outside service): keeps the keys set for the next report
 * and writes messages and exceptions to the log.
 */
public class CrashlyticsCore {
    private static final String TAG = "Crashlytics";

    public final Map<String, String> keys = new LinkedHashMap<>();

    public void log(String message) {
        Log.i(TAG, message);
    }

    public void logException(Throwable throwable) {
        Log.e(TAG, "non-fatal with keys " + keys, throwable);
    }

    public synchronized void setString(String key, String value) {
        keys.put(key, value);
        Log.i(TAG, key + " = " + value);
    }
}
