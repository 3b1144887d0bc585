package com.android.vivino.views;

import android.content.Context;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;

/**
 * A brand-font TextView that ends text longer than its lines with an ellipsis.
 */
public class EllipsizingTextView extends WhitneyTextView {

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEllipsize(TruncateAt.END);
    }
}
