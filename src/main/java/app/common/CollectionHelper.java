package app.common;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soltator.android.CoreApplication;

import com.android.soltator.databasemanager.vivinomodels.Vintage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

import java.util.List;

/**
 * Static helpers many screens and jobs share: preferences of the app ("wine_list"), elapsed
 * times, the current-user query condition, view inflation and error logging.
 */
public class CollectionHelper {

    /** Logs the exception under the tag, its message after the prefix. */
    public static void logException(String prefix, Throwable e, String tag) {
        Log.e(tag, prefix + e, e);
    }

    public static void log(String prefix, Throwable e, String tag) {
        logException(prefix, e, tag);
    }

    public static void logError(String prefix, Throwable e, String tag) {
        logException(prefix, e, tag);
    }

    public static void reportException(String prefix, Throwable e, String tag) {
        logException(prefix, e, tag);
    }

    /** The string preference, or the default when none is stored. */
    public static String getString(String key, String defaultValue) {
        return CoreApplication.getPreferences().getString(key, defaultValue);
    }

    public static String getPreference(String key, String defaultValue) {
        return getString(key, defaultValue);
    }

    public static String getPreferenceString(String key, String defaultValue) {
        return getString(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return CoreApplication.getPreferences().getBoolean(key, defaultValue);
    }

    public static void setPreference(String key, boolean value) {
        CoreApplication.getPreferences().edit().putBoolean(key, value).apply();
    }

    /** Milliseconds from the time stored under the key (or the default) to now. */
    public static long getElapsedTime(String key, long defaultStart, long now) {
        return now - CoreApplication.getPreferences().getLong(key, defaultStart);
    }

    public static long elapsedTime(String key, long defaultStart, long now) {
        return getElapsedTime(key, defaultStart, now);
    }

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder newStringBuilder(String start) {
        return new StringBuilder(start);
    }

    /** The value in pixels of a dimension in the given TypedValue unit (1 = dip). */
    public static float applyDimension(Context context, int unit, float value) {
        return TypedValue.applyDimension(unit, value, context.getResources().getDisplayMetrics());
    }

    public static View inflate(ViewGroup parent, int layout, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, root, attachToRoot);
    }

    /** The condition "property = the signed-in user's id". */
    public static WhereCondition currentUserCondition(Property property) {
        return property.eq(CoreApplication.getCurrentUserId());
    }

    public static WhereCondition userIdCondition(Property property) {
        return currentUserCondition(property);
    }

    public static WhereCondition userCondition(Property property) {
        return currentUserCondition(property);
    }

    public static WhereCondition conditionFor(Property property) {
        return currentUserCondition(property);
    }

    /** The stored row of a vintage the backend sent (the same id), or null when none is stored. */
    public static <T> T loadLocal(Vintage vintage, AbstractDao<T, Long> dao) {
        return dao.load(vintage.getId());
    }

    public static <T> T toVintage(Vintage vintage, AbstractDao<T, Long> dao) {
        return loadLocal(vintage, dao);
    }

    /**
     * The first row of the query ordered by the properties (order " DESC" or " ASC"), at most
     * limit rows read; null when there is none.
     */
    public static <T> T findFirst(QueryBuilder<T> builder, String order, Property[] properties, int limit) {
        if (" DESC".equals(order)) {
            builder.orderDesc(properties);
        } else {
            builder.orderAsc(properties);
        }
        List<T> rows = builder.limit(limit).list();
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Posted when a list was scrolled to its end; more is false the first time, true after. */
    public static class ListEndEvent {
        public final boolean more;

        public ListEndEvent(boolean more) {
            this.more = more;
        }
    }

    /** Posts a ListEndEvent on the bus. */
    public static void postEndReached(boolean more, EventBus bus) {
        bus.post(new ListEndEvent(more));
    }

    public static void postScrollEvent(boolean more, EventBus bus) {
        postEndReached(more, bus);
    }

    public static void onEndReached(boolean more, EventBus bus) {
        postEndReached(more, bus);
    }

    public static void postLoadMoreEvent(boolean more, EventBus bus) {
        postEndReached(more, bus);
    }

    public static void setLoadingEnabled(boolean more, EventBus bus) {
        postEndReached(more, bus);
    }
}
