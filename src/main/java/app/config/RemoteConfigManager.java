/*
 * Wraps Firebase Realtime Database, Analytics, App Indexing and Remote Config behind a lazily
 * created singleton. initialize must run first: it sets the database and analytics fields, applies
 * fetch settings, parses default flag values from an XML resource and then starts a fetch. Flag
 * reads go through a local override map kept as JSON in shared preferences and fall back to the
 * remote value when no override exists. Database flags are watched through observeFlag, which
 * turns each snapshot into a boolean for the callback.
 */
package app.config;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.builders.Actions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.soltator.android.CoreApplication;
import com.soltator.android.R;

import app.common.CollectionHelper;
import app.core.remote.BazookaMessage;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Manages remote firebase config
 */
public class RemoteConfigManager {
    // Singleton instance
    public static RemoteConfigManager instance;

    /**
     * Null until initialize runs; getReference then returns null, so observeFlag and
     * stopObservingFlag do nothing.
     */
    public FirebaseDatabase database;
    /**
     * Null until initialize runs; logEvent checks it and drops events before then.
     */
    public FirebaseAnalytics analytics;
    /**
     * Set by startViewAction and read by endViewAction; a new start replaces it without ending the
     * previous action.
     */
    public Action currentAction;
    public static Gson gson = new GsonBuilder().create();
    /**
     * Type token so Gson builds a HashMap of strings when reading the overrides JSON.
     */
    public static Type mapType = new TypeToken<HashMap<String, String>>() { }.getType();

    /**
     * Indicators let the database SDK convert snapshots into generic types; observeFlag uses
     * longType.
     */
    public static final GenericTypeIndicator<List<BazookaMessage>> stringListType = new GenericTypeIndicator<List<BazookaMessage>>() {};
    public static final GenericTypeIndicator<Long> longType = new GenericTypeIndicator<Long>() {};

    // Get singleton
    public static synchronized RemoteConfigManager getInstance() {
        // Lazy creation under the class lock, so concurrent first calls still share one instance.
        if (instance == null) {
            instance = new RemoteConfigManager();
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        CoreApplication.instance.onMessage("DatabaseReference: " + path);
        DatabaseReference reference = null;
        if (database != null){
            // The null check only runs once a database exists; before initialize a null path
            // returns null instead of throwing.
            if (path == null) {
                throw new NullPointerException("Can't pass null for argument 'pathString' in FirebaseDatabase.getReference()");
            }
            reference = database.getReference(path);
        }
        return reference;
    }

    /**
     * Get value of the remote variable or override value if set
     */
    public String getStringValue(RemoteFlag flag) {
        String key = flag.toString();
        // An override wins over the fetched value: with stored overrides {"takeover": "0"} this
        // returns "0" whatever Remote Config holds.
        String stringValue = getOverrides().get(key);
        return stringValue == null ? getRemoteString(key) : stringValue;
    }

    public String getRemoteString(String key) {
        return FirebaseRemoteConfig.getInstance().getString(key);
    }

    public String getOverride(String flag) {
        return getOverrides().get(flag);
    }

    public void removeOverride(String flag) {
        // getOverrides returns a freshly parsed map, so the removal only persists once it is saved
        // back.
        Map<String, String> overrides = getOverrides();
        overrides.remove(flag);
        saveOverrides(overrides);
    }

    public void clearOverrides() {
        saveOverrides(new HashMap<>());
    }

    /**
     * Gets overrides map from shared preferences
     */
    public final Map<String, String> getOverrides() {
        // Every call re-reads and re-parses the stored JSON; nothing is cached in memory, and an
        // absent entry gives an empty map.
        String json = CoreApplication.getPreferences().getString("tweaks override", null);

        if (json == null) {
            return new HashMap<>();
        } else {
            Map<String, String> overrides = gson.fromJson(json, mapType);
            return overrides;
        }
    }

    /**
     * Save overrides map to shared preferences
     */
    public final void saveOverrides(Map<String, String> overrides) {
        String json = gson.toJson(overrides);
        // apply writes to disk asynchronously, but later reads of these preferences in the same
        // process see the new value at once.
        CoreApplication.getPreferences().edit().putString("tweaks override", json).apply();
    }

    /**
     * Fetches and activates the remote config, then reports every flag value.
     *
     * @param isDebug when true, fetches without a minimum fetch interval
     */
    public synchronized void fetchRemoteConfig(boolean isDebug) {
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Seconds: 0 lets a debug build fetch from the network on every call, while 3600 limits
        // other builds to one network fetch per hour, serving cached values otherwise.
        long minimumFetchInterval = isDebug ? 0L : 3600L;
        Task<Void> fetchTask = firebaseRemoteConfig.fetch(minimumFetchInterval);

        if (fetchTask != null) {
            OnCompleteListener<Void> completeListener = new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> command) {
                    // A failed fetch ends here, with nothing activated or reported.
                    if (command.isSuccessful()) {
                        FirebaseRemoteConfig.getInstance().activate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
                            @Override
                            public void onComplete(Task<Boolean> activateTask) {
                                // Runs whether or not activation succeeded, on a new thread so the
                                // per-flag reporting loop stays off the main thread, where Task
                                // listeners run by default.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        long start = System.currentTimeMillis();
                                        for (RemoteFlag flag : RemoteFlag.values()) {
                                            // Each flag is reported with its effective value, so a
                                            // local override appears in place of the fetched
                                            // value.
                                            CoreApplication.instance.trackEvent("Firebase: " + flag.toString(), getStringValue(flag));
                                        }
                                        String elapsed = "passRemoteConfigToMixpanel: " + (System.currentTimeMillis() - start);
                                    }
                                }).start();
                            }
                        });
                    }
                }
            };
            fetchTask.addOnCompleteListener(completeListener);
        }
    }

    public void startViewAction(String title, String webPageUrl) {
        currentAction = Actions.newView(title, webPageUrl);
        FirebaseUserActions.getInstance().start(currentAction);
    }

    public void endViewAction() {
        // Does nothing when no view action has been started.
        if (currentAction != null) {
            FirebaseUserActions.getInstance().end(currentAction);
        }
    }

    public void initialize(Context context, boolean debug) {
        // Initialize Firebase
        FirebaseApp.initializeApp(context);
        FirebaseApp app = FirebaseApp.getInstance();
        if (app == null) {
            throw new DatabaseException("You must call FirebaseApp.initialize() first.");
        }
        // Uses the database URL from the default app's options.
        database = FirebaseDatabase.getInstance(app, app.getOptions().getDatabaseUrl());

        // Obtain the FirebaseAnalytics instance.
        analytics = FirebaseAnalytics.getInstance(context);

        FirebaseRemoteConfigSettings.Builder settingsBuilder = new FirebaseRemoteConfigSettings.Builder();
        // Seconds between fetches in the settings: 1 in debug and 43200, twelve hours, otherwise;
        // fetchRemoteConfig passes its own interval to fetch.
        settingsBuilder.setMinimumFetchIntervalInSeconds(debug ? 1L : 43200L);
        FirebaseRemoteConfigSettings firebaseRemoteConfigSettings = settingsBuilder.build();
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        firebaseRemoteConfig.setConfigSettingsAsync(firebaseRemoteConfigSettings);

        // Read the default values from the XML resource
        FirebaseRemoteConfig defaultsConfig = FirebaseRemoteConfig.getInstance();
        int defaultsResId = R.xml.remote_config_defaults;
        Context configContext = context;
        Map<String, String> defaults = new HashMap<>();
        try {
            Resources resources = configContext.getResources();
            if (resources == null) {
                Log.e("FirebaseRemoteConfig",
                        "Could not find the resources of the current context while trying to set defaults from an XML.");
            } else {
                // The loop below collects key and value text inside each entry element and commits
                // the pair when the entry end tag arrives.
                XmlResourceParser parser = resources.getXml(defaultsResId);
                int eventType = parser.getEventType();
                String tagName = null;
                String key = null;
                String value = null;
                // 1 = END_DOCUMENT, 2 = START_TAG, 3 = END_TAG, 4 = TEXT
                for (; eventType != 1; eventType = parser.next()) {
                    if (eventType == 2) {
                        tagName = parser.getName();
                    } else if (eventType == 3) {
                        // An entry missing its key or value is logged and skipped, and both are
                        // reset so the next entry starts empty.
                        if (parser.getName().equals("entry")) {
                            if (key != null && value != null) {
                                defaults.put(key, value);
                            } else {
                                Log.w("FirebaseRemoteConfig",
                                        "An entry in the defaults XML has an invalid key and/or value tag.");
                            }
                            key = null;
                            value = null;
                        }
                        // Clearing tagName at every end tag means text between elements, such as
                        // indentation, is not read as a key or value.
                        tagName = null;
                    } else if (eventType == 4 && tagName != null) {
                        switch (tagName) {
                            case "key":
                                key = parser.getText();
                                break;
                            case "value":
                                value = parser.getText();
                                break;
                            default:
                                Log.w("FirebaseRemoteConfig",
                                        "Encountered an unexpected tag while parsing the defaults XML.");
                                break;
                        }
                    }
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // Entries parsed before the error stay in defaults and are still applied below.
            Log.e("FirebaseRemoteConfig", "Encountered an error while parsing the defaults XML file.", e);
        }

        // Defaults are set asynchronously and a fetch starts right after; until fetched values are
        // activated, reads fall back to these defaults.
        defaultsConfig.setDefaultsAsync(defaults);

        fetchRemoteConfig(debug);
    }

    public interface ValueCallback {
        public void onValue(Object value);
    }

    /**
     * Listens on feature_flip_config/<flag>. The callback gets true only when the stored value is
     * exactly 1. A missing value, any other number, a parse failure or a cancellation gives false.
     * If initialize has not run, the callback is never called. Returns the listener, which
     * stopObservingFlag removes, or null.
     */
    public final ValueEventListener observeFlag(final String flag, final ValueCallback callback) {
        Query reference = RemoteConfigManager.getInstance().getReference("feature_flip_config/" + flag);
        if (reference != null) {
            // addValueEventListener returns the listener it was given, which callers keep to pass
            // to stopObservingFlag.
            return reference.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(final DataSnapshot snapshot) {
                    // parseTypedValue reports a conversion exception and returns null, which the
                    // next lines turn into false.
                    Long value = RemoteConfigManager.getInstance().parseTypedValue(snapshot, longType);
                    CoreApplication.instance.onMessage("value: " + value);
                    callback.onValue(value != null && value.equals(1L));
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    callback.onValue(false);
                }
            });
        }
        return null;
    }

    /** Stops a listener that observeFlag returned for flag. */
    public final void stopObservingFlag(String flag, ValueEventListener listener) {
        // Rebuilds the same path observeFlag used, so the listener is removed from that location.
        Query reference = getReference("feature_flip_config/" + flag);
        if (reference != null && listener != null) {
            reference.removeEventListener(listener);
        }
    }

    /**
     * Get long remote or override
     */
    public long getLong(RemoteFlag remoteFlag) {
        String flag = remoteFlag.toString();
        String override = getOverrides().get(flag);
        // Example: an override "abc" throws NumberFormatException, is deleted from the stored
        // overrides, and the remote long is returned instead; later calls no longer see the bad
        // value.
        if (override != null) {
            try {
                return Long.parseLong(override);
            } catch (NumberFormatException ignored) {
                removeOverride(flag);
            }
        }
        // Remote Config gives 0 when the key has neither a fetched nor a default value.
        return FirebaseRemoteConfig.getInstance().getLong(flag);
    }

    public <T> T parseValue(DataSnapshot snapshot, Class<T> clazz) {
        T value = null;
        try {
            value = snapshot.getValue(clazz);
        } catch (Exception ex) {
            CollectionHelper.logException("Exception: ", ex, "h.v.b.d.a");
            CoreApplication.instance.onError(ex);
        }
        return value;
    }

    /**
     * Works like parseValue but for generic targets such as Long or lists, described by a
     * GenericTypeIndicator.
     */
    public <T> T parseTypedValue(DataSnapshot snapshot, GenericTypeIndicator<T> type) {
        T value = null;
        try {
            value = snapshot.getValue(type);
        } catch (Exception ex) {
            CollectionHelper.logException("Exception: ", ex, "h.v.b.d.a");
            CoreApplication.instance.onError(ex);
        }
        return value;
    }

    public void logEvent(String name, Bundle bundle) {
        // Events logged before initialize are dropped.
        if (analytics != null) {
            analytics.logEvent(name, bundle);
        }
    }
}
