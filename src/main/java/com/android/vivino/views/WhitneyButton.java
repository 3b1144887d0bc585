/*
 * A Button that takes the brand font when built, except in layout previews, where applyBrandFont
 * skips it.
 */
package com.android.vivino.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A Button in the brand font.
 */
public class WhitneyButton extends AppCompatButton {

    public WhitneyButton(Context context, AttributeSet attrs) {
        // Passing buttonStyle keeps the platform's default button look when the view is inflated
        // from XML.
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public WhitneyButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewUtils.applyBrandFont(this);
    }
}
