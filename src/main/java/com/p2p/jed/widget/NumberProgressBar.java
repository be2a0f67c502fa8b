/*
 * Draws three pieces from left to right: a reached segment, the percentage text, then an unreached
 * segment, with a gap on each side of the text. setProgress clamps the value and invalidates.
 * onMeasure makes the view as tall as the taller of the bar and a text line, plus padding. onDraw
 * shortens the bar by the text width and both gaps so the text always fits.
 */
package com.p2p.jed.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A thin progress bar with the percentage written at the end of the reached part.
 */
public class NumberProgressBar extends View {
    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float barHeight;
    private final float gap;
    private int progress;

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        barHeight = 2 * density;
        gap = 3 * density;
        reachedPaint.setColor(Color.rgb(0xfb, 0x81, 0x3e));
        unreachedPaint.setColor(Color.rgb(0xcc, 0xcc, 0xcc));
        textPaint.setColor(Color.rgb(0xfb, 0x81, 0x3e));
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    /** @param progress percent; kept within 0..100 */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize then honours an exact or at-most height that the parent imposes, and uses
        // this content height otherwise.
        int height = (int) (Math.max(barHeight, textPaint.descent() - textPaint.ascent()) + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String text = progress + "%";
        float textWidth = textPaint.measureText(text);
        float left = getPaddingLeft();
        // The text and its two gaps come off the bar length, so at 100% the text still ends at the
        // right padding.
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - textWidth - 2 * gap;
        float cy = getHeight() / 2f;
        float reachedEnd = left + width * progress / 100f;
        // At 0% the reached rectangle would have zero width, so it is skipped and the text starts
        // one gap after the left padding.
        if (progress > 0) {
            canvas.drawRect(left, cy - barHeight / 2, reachedEnd, cy + barHeight / 2, reachedPaint);
        }
        float textX = reachedEnd + gap;
        // Moving the baseline by half of (descent + ascent), a negative sum, centres the glyphs
        // vertically on cy.
        canvas.drawText(text, textX, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        float unreachedStart = textX + textWidth + gap;
        float end = getWidth() - getPaddingRight();
        // At 100% unreachedStart works out to exactly width minus right padding, so no unreached
        // segment is drawn.
        if (unreachedStart < end) {
            canvas.drawRect(unreachedStart, cy - barHeight / 2, end, cy + barHeight / 2, unreachedPaint);
        }
    }
}
