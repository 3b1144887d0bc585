package app;

import android.util.Log;

import app.analytics.MarketEvent;
import app.core.base.analytics.EventAttribute;
import app.core.base.analytics.EventCategory;

import com.soltator.android.CoreApplication;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's analytics (CoreApplication.analytics). No analytics service is attached: each event
 * is written to the log with its properties, and the times each event was reported are counted
 * in the preferences.
 */
public class Analytics {
    public static final String TAG = "Analytics";

    /** Properties a flow collects before it reports them with one event. */
    public static final Map<String, String> extraParams = new HashMap<>();

    /** How many times the event was reported before. */
    public static Integer getEventCount(MarketEvent.AnalyticsEvent event) {
        return CoreApplication.getPreferences().getInt("event_count_" + event.name(), 0);
    }

    private static void log(Object event, String properties) {
        if (event instanceof MarketEvent.AnalyticsEvent) {
            String key = "event_count_" + ((MarketEvent.AnalyticsEvent) event).name();
            CoreApplication.getPreferences().edit().putInt(key, CoreApplication.getPreferences().getInt(key, 0) + 1).apply();
        }
        Log.i(TAG, event + " " + properties);
    }

    /** An event with its properties as name, value, name, value... */
    public void track(MarketEvent.AnalyticsEvent event, Serializable[] properties) {
        log(event, Arrays.toString(properties));
    }

    public void track(String event, String value) {
        log(event, value);
    }

    public void onAnalyticsEvent(MarketEvent.AnalyticsEvent event, Object... properties) {
        log(event, Arrays.toString(properties));
    }

    public void onTaskEvent(MarketEvent.AnalyticsEvent event, Serializable... properties) {
        log(event, Arrays.toString(properties));
    }

    public void trackEvent(EventCategory category, EventAttribute... attributes) {
        log(category, Arrays.toString(attributes));
    }
}
