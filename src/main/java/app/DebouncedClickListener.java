package app;

import android.os.SystemClock;
import android.view.View;

/**
 * Click handler that takes one click and ignores the clicks that follow it within
 * {@link #INTERVAL_MS}, so a double tap opens a screen once.
 */
public abstract class DebouncedClickListener implements View.OnClickListener {
    public static final long INTERVAL_MS = 600L;
    public long lastClick = Long.MIN_VALUE / 2;

    public DebouncedClickListener() {
    }

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick >= INTERVAL_MS) {
            lastClick = now;
            onDebouncedClick(v);
        }
    }

    public abstract void onDebouncedClick(View v);
}
