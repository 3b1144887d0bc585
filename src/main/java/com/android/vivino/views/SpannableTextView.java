package com.android.vivino.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A brand-font TextView that keeps its text spannable, so spans can be added to the shown text
 * after it is set.
 */
public class SpannableTextView extends WhitneyTextView {

    public SpannableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type == BufferType.EDITABLE ? type : BufferType.SPANNABLE);
    }
}
