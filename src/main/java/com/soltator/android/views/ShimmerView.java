package com.soltator.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Placeholder block shown where a text is still loading. */
public class ShimmerView extends View {
    public ShimmerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
