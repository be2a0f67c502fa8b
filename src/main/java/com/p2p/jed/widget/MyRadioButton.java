/*
 * A RadioButton that draws a filled dot over its normal rendering once setRedDotVisibility(true)
 * is called; the setter stores the flag and invalidates so onDraw repaints with or without the
 * dot.
 */
package com.p2p.jed.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * A RadioButton that can show a small red dot at its upper right.
 */
public class MyRadioButton extends RadioButton {
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean redDotVisible;

    public MyRadioButton(Context context) {
        this(context, null);
    }

    public MyRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setColor(Color.RED);
    }

    public void setRedDotVisibility(boolean visible) {
        redDotVisible = visible;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (redDotVisible) {
            // The radius is 4 dp in pixels, e.g. 8 px at density 2, which puts the centre 16 px
            // below the top padding and two thirds of the way across the width.
            float r = 4 * getResources().getDisplayMetrics().density;
            canvas.drawCircle(getWidth() * 2 / 3f, getPaddingTop() + 2 * r, r, dotPaint);
        }
    }
}
