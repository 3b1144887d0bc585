package app.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/** The user properties reported with analytics, and the time the current label scan started. */
public class EventCountProvider {
    /** When the current label scan started (System.currentTimeMillis), 0 when none ran. */
    public static long scanStartTime;

    public static final Map<String, Object> userProperties = new HashMap<>();

    /** Where a buy button that reports its clicks sits. */
    public enum BuyButtonSource {
        BUY_BUTTON_TOP_LIST
    }

    public static synchronized void setUserProperty(String name, Object value) {
        userProperties.put(name, value);
        Log.i("Analytics", "user property " + name + " = " + value);
    }
}
