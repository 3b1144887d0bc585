/*
 * Base Application that stores itself in the static instance during onCreate, so static helpers
 * can reach the app's private "wine_list" preferences, show toasts and snackbars, and read the
 * stored user id and device UUID. Subclasses must implement trackEvent. The other callback hooks
 * only log a warning until a subclass overrides them. Static helpers that read preferences work
 * only after onCreate has run.
 */
package com.soltator.android;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.snackbar.Snackbar;

import app.core.base.analytics.EventAttribute;
import app.core.base.analytics.EventCategory;
import app.Analytics;
import app.analytics.MarketEvent;

import java.io.Serializable;
import java.util.UUID;

public abstract class CoreApplication extends Application {
	public static final String TAG = CoreApplication.class.getSimpleName();
	public boolean enabled = true;

	/**
	 * Null until onCreate runs. getPreferences, showToast and the user-id and UUID helpers all go
	 * through it.
	 */
	public static CoreApplication instance;

	/** The analytics facade; the application sets it in onCreate. */
	public static Analytics analytics;

	/**
	 * A null activity shows nothing. Otherwise the snackbar is anchored to the activity's
	 * android.R.id.content view.
	 */
	public static void showNoInternetSnackbar(FragmentActivity activity) {
		if (activity != null)
			Snackbar.make(activity.findViewById(android.R.id.content), R.string.no_internet_connection, Snackbar.LENGTH_LONG).show();
	}

	public static void showSnackbar(FragmentActivity activity, String message) {
		if (activity != null) {
			Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
		}
	}

	public static SharedPreferences getPreferences() {
		return instance.getSharedPreferences("wine_list", Context.MODE_PRIVATE);
	}

	public static long getCurrentUserId() {
		try {
			// SharedPreferences.getLong throws ClassCastException when "userId" was stored as a
			// String. The fallback parses that string, so "42" gives 42. An absent key gives 0
			// either way.
			return getPreferences().getLong("userId", 0L);
		} catch (Exception e) {
			return Long.parseLong(getPreferences().getString("userId", "0"));
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static String deviceUuid;

	/**
	 * Synchronized so that two first calls can't each create and store a different UUID. apply
	 * writes to disk in the background, but the in-memory preferences see the value at once, so
	 * later calls return it.
	 */
	public synchronized static String getDeviceUuid() {
		deviceUuid = getPreferences().getString("device_uuid", null);
		if (deviceUuid == null) {
			deviceUuid = UUID.randomUUID().toString();
			getPreferences().edit().putString("device_uuid", deviceUuid).apply();
		}
		return deviceUuid;
	}

	public static void showToast(String msg) {
		try {
			// Any exception from building or showing the toast is dropped, so callers never see a
			// failure.
			Toast.makeText(instance, msg, Toast.LENGTH_LONG).show();
		} catch (Exception ignored) {
		}
	}

	public abstract void trackEvent(String category, String label);


	public void onActivityMessage(FragmentActivity activity, String message) {
		// The hook defaults below only log this warning and do nothing else.
		Log.w(TAG, "Remember to override this method in MyApplication !");
	}

	public void onError(Throwable error) {
		Log.w(TAG, "Remember to override this method in MyApplication !");
	}

	public void onMessage(String message) {
		Log.w(TAG, "Remember to override this method in MyApplication !");
	}

	public void onRecordChanged(Long id, int type, Long parentId) {
		Log.w(TAG, "Remember to override this method in MyApplication !");
	}

	public void onPermissionsRequested(FragmentActivity activity, String[] permissions) {
		Log.w(TAG, "Remember to override this method in MyApplication !");
	}

	public void onPairLogged(String event, String value) {
		Log.w(TAG, "Remember to override this method in MyApplication !");
	}

	public void onTaskEvent(MarketEvent.AnalyticsEvent category, Serializable... value) {
		Log.w(TAG, "Remember to override this method in MyApplication !");
	}

	public void onAnalyticsEvent(EventCategory category, EventAttribute... attributes) {
		Log.w(TAG, "Remember to override this method in MyApplication !");
	}

	/** An event with its properties as name, value, name, value... */
	public void onAnalyticsEvent(MarketEvent.AnalyticsEvent category, Object... properties) {
		Log.w(TAG, "Remember to override this method in MyApplication !");
	}

	public void onAnalyticsValue(EventCategory category, Double value, String label, EventAttribute... attributes) {
		Log.w(TAG, "Remember to override this method in MyApplication !");
	}

	/**
	 * Writes only the preference and leaves deviceUuid as it is. The next getDeviceUuid call reads
	 * the new value back into it.
	 */
	public synchronized static void setDeviceUuid(String uuid) {
		getPreferences().edit().putString("device_uuid", uuid).apply();
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean getEnabled() {
		return enabled;
	}
}
