package app.payment;

import android.app.Activity;

/**
 * Stand-in for the Google Pay readiness check (Play services' payments client is not served).
 * Google Pay is never ready: {@link Callback#onFailure()} is answered unless a test's own call to
 * {@link #setReady(boolean)} says otherwise. Answers on the caller's thread.
 */
public class ViewHelper {
    private static boolean ready;

    /** What a device with Google Pay set up would answer. */
    public static void setReady(boolean isReady) {
        ready = isReady;
    }

    /** Tells the callback whether Google Pay can pay on this device. */
    public static void show(Activity activity, Callback callback) {
        if (ready) {
            callback.onReady();
        } else {
            callback.onFailure();
        }
    }

    public interface Callback {
        void onReady();

        void onFailure();
    }
}
