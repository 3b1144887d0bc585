/*
 * A TextView that takes the brand font when built; the ellipsizing and spannable text views
 * inherit this.
 */
package com.android.vivino.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView in the brand font.
 */
public class WhitneyTextView extends AppCompatTextView {

    public WhitneyTextView(Context context, AttributeSet attrs) {
        // Passing textViewStyle keeps the theme's default text look when the view is inflated from
        // XML.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public WhitneyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewUtils.applyBrandFont(this);
    }
}
