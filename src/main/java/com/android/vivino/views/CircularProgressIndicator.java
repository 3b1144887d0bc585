/*
 * Draws a progress ring: a translucent full circle as the track, with a round-capped white arc
 * over it whose sweep follows the stored percentage. setPercentage clamps and stores the value,
 * and onDraw reads it on each repaint.
 */
package com.android.vivino.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top to show a percentage.
 */
public class CircularProgressIndicator extends View {

    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progress = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int percentage;

    public CircularProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both paints share one 4dp stroke width, which onDraw also uses to inset the ring.
        float stroke = ViewUtils.dipToPixelNew(context, 4f);
        track.setStyle(Paint.Style.STROKE);
        track.setStrokeWidth(stroke);
        track.setColor(0x33FFFFFF);
        progress.setStyle(Paint.Style.STROKE);
        progress.setStrokeWidth(stroke);
        progress.setStrokeCap(Paint.Cap.ROUND);
        progress.setColor(Color.WHITE);
    }

    /** Sets the filled part, clamped to 0..100. */
    public void setPercentage(int percentage) {
        // For example, 150 is stored as 100 and -5 as 0.
        this.percentage = Math.max(0, Math.min(100, percentage));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A stroke is centred on its path, so insetting half of it keeps the ring's outer edge
        // from being clipped at the view's bounds.
        float inset = track.getStrokeWidth() / 2;
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawOval(bounds, track);
        // The angle -90 is twelve o'clock and sweeps go clockwise, so 25 percent sweeps 90 degrees
        // and ends at three o'clock.
        canvas.drawArc(bounds, -90f, 360f * percentage / 100f, false, progress);
    }
}
