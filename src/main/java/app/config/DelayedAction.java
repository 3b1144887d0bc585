package app.config;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Schedules an action after given delay.
 * All scheduled actions are cancelled before scheduling the new one.
 */
public class DelayedAction {
    public final long delayMillis;
    public Timer timer;
    public StringCallback callback;

    public DelayedAction(long delayMillis, StringCallback actionCallback) {
        this.delayMillis = delayMillis;
        this.callback = actionCallback;
    }

    /**
     * Called when action need to be performed.
     */
    public interface StringCallback {
        void onResult(String result);
    }

    /**
     * Schedules action base on latest query
     *
     * @param string string that the action needs to be called with.
     * @param immediate when true, the action is called immediately instead of after the delay
     */
    public void schedule(String string, boolean immediate) {
        // Cancelling the pending timer means only the latest string reaches the callback.
        if (timer != null) {
            timer.cancel();
        }
        if (!immediate) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The delayed call runs on the Timer's background thread. The immediate call
                    // runs on the caller's thread.
                    callback.onResult(string);
                }
            }, delayMillis);
        } else {
            callback.onResult(string);
        }
    }
}
