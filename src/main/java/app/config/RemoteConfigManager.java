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

import h.g.a.b.v.k0;
import h.g.a.b.v.m_2;
import h.g.c.k.g_2;
import h.g.c.k.i_2;
import h.g.c.k.p_2;
import h.g.c.k.t.l_2;
import h.g.c.k.t.w0.n_2;
import h.g.c.u.h_2;
import h.g.c.u.s.j_2;
import h.g.c.u.s.k_2;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Manages remote firebase config
 */
public class RemoteConfigManager {
    // Singleton instance
    public static RemoteConfigManager instance;

    public g_2 database;
    public FirebaseAnalytics analytics;
    public Action currentAction;
    public static Gson gson = new GsonBuilder().a();
    public static Type mapType = new TypeToken<HashMap<String, String>>() { }.b();

    public static final i_2<List<h.c.c.h.a.a>> stringListType = new i_2<List<h.c.c.h.a.a>>() {};
    public static final i_2<Long> longType = new i_2<Long>() {};

    // Get singleton
    public static synchronized RemoteConfigManager getInstance() {
        // Created on first call. synchronized so that concurrent first calls share one instance.
        if (instance == null) {
            instance = new RemoteConfigManager();
        }
        return instance;
    }

    /**
     * Returns null until initialize has set database, so callers must check the result.
     */
    public h.g.c.k.d_2 getReference(String path) {
        CoreApplication.instance.onMessage("DatabaseReference: " + path);
        h.g.c.k.d_2 reference = null;
        if (database != null){
            database.a();
            // A null path throws only once database is set. Before that, it simply yields null.
            if (path == null) {
                throw new NullPointerException("Can't pass null for argument 'pathString' in FirebaseDatabase.getReference()");
            }
            n_2.b(path);
            l_2 databasePath = new l_2(path);
            reference = new h.g.c.k.d_2(database.c, databasePath);
        }
        return reference;
    }

    /**
     * Get value of the remote variable or override value if set
     */
    public String getStringValue(RemoteFlag flag) {
        // A stored override wins over the remote value. The key is the enum constant's name.
        String key = flag.toString();
        String stringValue = getOverrides().get(key);
        return stringValue == null ? getRemoteString(key) : stringValue;
    }

    /**
     * Tries the getter's first store, then its second. If neither has the key, it logs and returns
     * an empty string, never null.
     */
    public String getRemoteString(String key) {
        k_2 getter = h_2.b().h_4;
        String value = k_2.b(getter.a, key);
        if (value == null) {
            value = k_2.b(getter.b, key);
            if (value == null) {
                k_2.a(key, "String");
                value = "";
            }
        }
        return value;
    }

    public String getOverride(String flag) {
        return getOverrides().get(flag);
    }

    /**
     * Rewrites the whole stored map, not just this one key.
     */
    public void removeOverride(String flag) {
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
        // Parsed anew on every call, so the returned map is a fresh object. Changes to it persist
        // only through saveOverrides.
        String json = CoreApplication.getPreferences().getString("tweaks override", null);

        if (json == null) {
            return new HashMap<>();
        } else {
            Map<String, String> overrides = gson.a(json, mapType);
            return overrides;
        }
    }

    /**
     * Save overrides map to shared preferences
     */
    public final void saveOverrides(Map<String, String> overrides) {
        String json = gson.a(overrides);
        // apply writes to disk in the background, but a following getOverrides already sees the
        // new value.
        CoreApplication.getPreferences().edit().putString("tweaks override", json).apply();
    }

    /**
     * Fetches and activates the remote config, then reports every flag value.
     *
     * @param isDebug when true, fetches without a minimum fetch interval
     */
    public synchronized void fetchRemoteConfig(boolean isDebug) {
        h_2 firebaseRemoteConfig = h_2.b();
        // 0 in debug, so every call goes to the network. Otherwise 3600.
        long minimumFetchInterval = isDebug ? 0L : 3600L;
        h.g.a.b.v.k_2 fetchTask = firebaseRemoteConfig.g.a(minimumFetchInterval).a(h.g.c.u.f_2.a);

        if (fetchTask != null) {
            h.g.a.b.v.e_2 completeListener = new h.g.a.b.v.e_2<Void>() {
                @Override
                public void onComplete(h.g.a.b.v.k_2<Void> command) {
                    // Only a successful fetch is activated and reported. Failures are dropped
                    // silently.
                    if (command.d()) {
                        h_2.b().a();

                        // Runs off the callback thread because it tracks one event per flag. The
                        // reported values include local overrides.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                long start = System.currentTimeMillis();
                                for (RemoteFlag flag : RemoteFlag.values()) {
                                    CoreApplication.instance.trackEvent("Firebase: " + flag.toString(), getStringValue(flag));
                                }
                                String elapsed = "passRemoteConfigToMixpanel: " + (System.currentTimeMillis() - start);
                            }
                        }).start();
                    }
                }
            };
            ((k0) fetchTask).a(m_2.a, completeListener);
        }
    }

    public void startViewAction(String title, String webPageUrl) {
        currentAction = Actions.newView(title, webPageUrl);
        FirebaseUserActions.getInstance().start(currentAction);
    }

    public void endViewAction() {
        if (currentAction != null) {
            FirebaseUserActions.getInstance().end(currentAction);
        }
    }

    /**
     * Order matters: Firebase app, then database and analytics, then settings, then XML defaults,
     * and the fetch last.
     */
    public void initialize(Context context, boolean debug) {
        // Initialize Firebase
        FirebaseApp.a(context);
        FirebaseApp app = FirebaseApp.getInstance();
        if (app == null) {
            throw new h.g.c.k.c("You must call FirebaseApp.initialize() first.");
        }
        database = g_2.a(app, app.d().c);

        // Obtain the FirebaseAnalytics instance.
        analytics = FirebaseAnalytics.getInstance(context);

        h.g.c.u.n_2.b settingsBuilder = new h.g.c.u.n_2.b();
        // Debug uses 1 instead of the library constant.
        settingsBuilder.a(debug ? 1L : j_2.j);
        h.g.c.u.n_2 firebaseRemoteConfigSettings = new h.g.c.u.n_2(settingsBuilder, null);
        h_2 firebaseRemoteConfig = h_2.b();
        h.g.a.b.e.l.w.b.a(firebaseRemoteConfig.c, new h.g.c.u.g_2(firebaseRemoteConfig, firebaseRemoteConfigSettings));

        // Read the default values from the XML resource
        h_2 defaultsConfig = h_2.b();
        int defaultsResId = R.xml.remote_config_defaults;
        Context configContext = defaultsConfig.a;
        Map<String, String> defaults = new HashMap<>();
        try {
            Resources resources = configContext.getResources();
            if (resources == null) {
                Log.e("FirebaseRemoteConfig",
                        "Could not find the resources of the current context while trying to set defaults from an XML.");
            } else {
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
                        // Cleared on every end tag, so whitespace text between tags is not taken
                        // as a key or value.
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
            // Entries collected before the error are still applied below.
            Log.e("FirebaseRemoteConfig", "Encountered an error while parsing the defaults XML file.", e);
        }

        h.g.c.u.s.f_2 defaultsContainer;
        try {
            h.g.c.u.s.f_2.b containerBuilder = h.g.c.u.s.f_2.a();
            containerBuilder.a = new JSONObject(defaults);
            defaultsContainer = containerBuilder.a();
        } catch (JSONException e) {
            // Without a defaults container, the defaults are skipped, but the fetch still runs.
            // Both paths fetch exactly once.
            Log.e("FirebaseRemoteConfig", "The provided defaults map could not be processed.", e);
            h.g.a.b.e.l.w.b.b((Object) null);
            fetchRemoteConfig(debug);
            return;
        }
        defaultsConfig.f.a(defaultsContainer).a(h.g.c.u.a.a);

        fetchRemoteConfig(debug);
    }

    public interface ValueCallback {
        public void onValue(Object value);
    }

    /**
     * Listens on feature_flip_config/<flag>. The callback gets true only when the stored value is
     * exactly 1. A missing value, any other number, a parse failure or a cancellation gives false.
     * If initialize has not run, the callback is never called.
     */
    public final void observeFlag(final String flag, final ValueCallback callback) {
        h.g.c.k.l_2 reference = RemoteConfigManager.getInstance().getReference("feature_flip_config/" + flag);
        if (reference != null) {
            reference.a(new p_2() {
                @Override
                public void a(final h.g.c.k.a snapshot) {
                    Long value = RemoteConfigManager.getInstance().parseTypedValue(snapshot, longType);
                    CoreApplication.instance.onMessage("value: " + value);
                    callback.onValue(value != null && value.equals(1L));
                }

                @Override
                public void a(h.g.c.k.b error) {
                    callback.onValue(false);
                }
            });
        }
    }

    /**
     * Get long remote or override
     */
    public long getLong(RemoteFlag remoteFlag) {
        // A non-numeric override is deleted so later calls skip it, and the lookup falls through
        // to the remote value. If no value is found anywhere, the result is 0.
        String flag = remoteFlag.toString();
        String override = getOverrides().get(flag);
        if (override != null) {
            try {
                return Long.parseLong(override);
            } catch (NumberFormatException ignored) {
                removeOverride(flag);
            }
        }
        k_2 getter = h_2.b().h_4;
        Long remoteValue = k_2.a(getter.a, flag);
        long longValue;
        if (remoteValue != null) {
            longValue = remoteValue;
        } else {
            Long fallbackValue = k_2.a(getter.b, flag);
            if (fallbackValue != null) {
                longValue = fallbackValue;
            } else {
                k_2.a(flag, "Long");
                longValue = 0L;
            }
        }
        return longValue;
    }

    /**
     * Any conversion exception is reported and null is returned, so callers must handle null.
     */
    public <T> T parseValue(h.g.c.k.a snapshot, Class<T> clazz) {
        T value = null;
        try {
            value = h.g.c.k.t.w0.o.a.a(snapshot.a_4.a.getValue(), clazz);
        } catch (Exception ex) {
            h.c.b.a.a.a("Exception: ", ex, "h.v.b.d.a");
            CoreApplication.instance.onError(ex);
        }
        return value;
    }

    public <T> T parseTypedValue(h.g.c.k.a snapshot, i_2<T> type) {
        T value = null;
        try {
            value = h.g.c.k.t.w0.o.a.a(snapshot.a_4.a.getValue(), type);
        } catch (Exception ex) {
            h.c.b.a.a.a("Exception: ", ex, "h.v.b.d.a");
            CoreApplication.instance.onError(ex);
        }
        return value;
    }

    public void logEvent(String name, Bundle bundle) {
        // No-op until initialize has set analytics.
        if (analytics != null) {
            analytics.a(name, bundle);
        }
    }
}
