package com.android.vivino.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal bar showing how far the user is through a wine style's levels.
 */
public class ExplorerProgress extends ProgressBar {

    public ExplorerProgress(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
