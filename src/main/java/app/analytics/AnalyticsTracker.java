package app.analytics;

import android.util.Log;

import app.core.base.analytics.EventAttribute;
import app.core.base.analytics.EventCategory;

import java.io.Serializable;
import java.util.Arrays;

/**
 * The app's analytics facade (CoreApplication.analytics). No analytics service is attached: each
 * event is written to the log with its properties.
 */
public class AnalyticsTracker {
    public static final String TAG = "Analytics";

    /** An event with its properties as name, value, name, value... */
    public void track(MarketEvent.AnalyticsEvent event, Serializable[] properties) {
        Log.i(TAG, event + " " + Arrays.toString(properties));
    }

    public void track(String event, String value) {
        Log.i(TAG, event + ": " + value);
    }

    public void onAnalyticsEvent(MarketEvent.AnalyticsEvent event, Object... properties) {
        Log.i(TAG, event + " " + Arrays.toString(properties));
    }

    public void onTaskEvent(MarketEvent.AnalyticsEvent event, Serializable... properties) {
        Log.i(TAG, event + " " + Arrays.toString(properties));
    }

    public void trackEvent(EventCategory category, EventAttribute... attributes) {
        Log.i(TAG, category + " " + Arrays.toString(attributes));
    }
}
