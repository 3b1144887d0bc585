package com.google.firebase.remoteconfig;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Remote Config (an outside service). It holds the defaults the app sets,
 * the values of the last fetch and the activated values. No remote service stands behind it, so
 * a fetch brings the values put into {@link #fetched} (none unless a test puts some); activate
 * makes them the active set. Reads take the active value, then the default, then ""/0.
 */
public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    /** The values the next fetch brings. */
    public final Map<String, String> fetched = new HashMap<>();
    private final Map<String, String> defaults = new HashMap<>();
    private Map<String, String> pending;
    private Map<String, String> active = new HashMap<>();
    private FirebaseRemoteConfigSettings settings;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /** Replaces the defaults with the map's values, as strings. */
    public synchronized Task<Void> setDefaultsAsync(Map<String, ?> defaults) {
        this.defaults.clear();
        for (Map.Entry<String, ?> e : defaults.entrySet()) {
            this.defaults.put(e.getKey(), String.valueOf(e.getValue()));
        }
        return Tasks.forResult(null);
    }

    /** Takes a copy of the fetched values, to be activated. */
    public synchronized Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        pending = new HashMap<>(fetched);
        return Tasks.forResult(null);
    }

    /** Makes the last fetch the active set; true when there was a fetch to activate. */
    public synchronized Task<Boolean> activate() {
        if (pending == null) {
            return Tasks.forResult(false);
        }
        active = pending;
        pending = null;
        return Tasks.forResult(true);
    }

    public synchronized String getString(String key) {
        String value = active.containsKey(key) ? active.get(key) : defaults.get(key);
        if (value == null) {
            Log.w("FirebaseRemoteConfig", "No value of type 'String' exists for parameter key '" + key + "'.");
            return "";
        }
        return value;
    }

    /** The value as a long; a value that is not a number counts as none. */
    public synchronized long getLong(String key) {
        for (Map<String, String> source : new Map[]{active, defaults}) {
            String value = source.get(key);
            if (value != null) {
                try {
                    return Long.parseLong(value.trim());
                } catch (NumberFormatException ignored) {
                }
            }
        }
        Log.w("FirebaseRemoteConfig", "No value of type 'Long' exists for parameter key '" + key + "'.");
        return 0L;
    }
}
