package com.android.vivino.views;

import android.view.View;

/**
 * Fades views in and out.
 */
public class AnimationUtils {

    private static final long DURATION_MS = 200;

    /** Makes the view visible and fades it in from transparent. */
    public static void showView(View view) {
        view.animate().cancel();
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(DURATION_MS).start();
    }

    /** Fades the view out, then sets it GONE. */
    public static void hideView(final View view) {
        view.animate().cancel();
        view.animate().alpha(0f).setDuration(DURATION_MS).withEndAction(() -> {
            view.setVisibility(View.GONE);
            view.setAlpha(1f);
        }).start();
    }
}
