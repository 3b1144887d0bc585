package com.soltator.android.marketsection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * Pager that draws an image behind its pages, scaled to its height; the image moves across by its
 * overflow while the pages go from the first to the last, so it moves slower than the pages.
 */
public class ParallaxViewPager extends ViewPager {
    public Bitmap parallax;

    public ParallaxViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The image behind the pages; null shows none. */
    public void setParallax(Bitmap bitmap) {
        parallax = bitmap;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (parallax != null && getWidth() > 0 && getHeight() > 0 && parallax.getHeight() > 0) {
            float width = parallax.getWidth() * (float) getHeight() / parallax.getHeight();
            int pages = getAdapter() == null ? 1 : Math.max(1, getAdapter().getCount() - 1);
            float progress = Math.min(1f, getScrollX() / (float) (getWidth() * pages));
            float left = getScrollX() - Math.max(0f, width - getWidth()) * progress;
            canvas.drawBitmap(parallax, new Rect(0, 0, parallax.getWidth(), parallax.getHeight()),
                    new RectF(left, 0, left + width, getHeight()), null);
        }
        super.onDraw(canvas);
    }
}
