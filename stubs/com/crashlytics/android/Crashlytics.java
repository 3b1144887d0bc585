package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

/**
 * Stand-in for the Crashlytics crash reporter (an outside service): its static calls go to one
 * CrashlyticsCore, which logs them.
 */
public class Crashlytics {
    private static final Crashlytics instance = new Crashlytics();

    public final CrashlyticsCore core = new CrashlyticsCore();

    public static Crashlytics getInstance() {
        return instance;
    }

    public static void log(String message) {
        instance.core.log(message);
    }

    public static void logException(Throwable throwable) {
        instance.core.logException(throwable);
    }

    public static void setString(String key, String value) {
        instance.core.setString(key, value);
    }
}
