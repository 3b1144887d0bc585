package com.android.vivino.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A SwipeRefreshLayout whose spinner state can be set before it is laid out.
 */
public class VivinoSwipeRefreshLayout extends SwipeRefreshLayout {

    public VivinoSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows or hides the refresh spinner. The change is posted, as a spinner set before the first
     * layout would not show.
     */
    public void setInRefreshState(final boolean refreshing) {
        post(() -> setRefreshing(refreshing));
    }
}
