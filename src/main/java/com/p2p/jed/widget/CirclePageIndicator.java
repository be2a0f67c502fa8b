/*
 * setViewPager attaches this view to a pager as its page-change listener and to the pager's
 * adapter as a data observer. Page events then update currentPage, snapPage and pageOffset,
 * redraw, and are passed on to the optional outer listener. Adapter changes call
 * notifyDataSetChanged, which remeasures the width for the new page count. onDraw reads these
 * fields to place the filled dot.
 */
package com.p2p.jed.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page of the ViewPager, the current one filled. The page count is read
 * from the pager's adapter on every draw, so pages added later show up.
 */
public class CirclePageIndicator extends View implements PageIndicator {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Three density-independent pixels, so 6 px at density 2; it also sets the dot spacing and the
     * outline width.
     */
    private final float radius;
    private ViewPager viewPager;
    private OnPageChangeListener listener;
    private int currentPage;
    /**
     * The page last selected or set, used in snap mode; currentPage plus pageOffset follows the
     * swipe instead.
     */
    private int snapPage;
    private float pageOffset;
    private boolean snap;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }
    };

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 3 * getResources().getDisplayMetrics().density;
        fillPaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(radius / 3);
        strokePaint.setColor(Color.WHITE);
    }

    /** With snap the filled dot jumps when a page is selected instead of following the swipe. */
    public void setSnap(boolean snap) {
        this.snap = snap;
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Binding the same pager again does nothing, so listeners are not added twice.
        if (viewPager == view) {
            return;
        }
        // The old pager and its adapter are released before the new ones are bound.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
            if (viewPager.getAdapter() != null) {
                viewPager.getAdapter().unregisterDataSetObserver(observer);
            }
        }
        PagerAdapter adapter = view.getAdapter();
        // An adapter is required because the observer is registered on it and count() reads from
        // it.
        if (adapter == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        adapter.registerDataSetObserver(observer);
        currentPage = snapPage = viewPager.getCurrentItem();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    @Override
    public void setCurrentItem(int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        // The fields are also set directly, so the dot moves even if the pager reports no
        // selection for this item.
        viewPager.setCurrentItem(item);
        currentPage = snapPage = item;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a swipe, position is the page on the left and positionOffset the fraction toward
        // the next page; e.g. 1 and 0.25 put the dot a quarter of the way from dot 1 to dot 2.
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = snapPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    private int count() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot gets a slot of 4 radii: 5 pages at radius 6 px need 120 px plus padding; the
        // height is one dot plus 2 px.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count() * 4 * radius);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 2);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = count();
        if (count == 0) {
            return;
        }
        float step = 4 * radius;
        // left is the centre of the first dot in a row centred inside the padding; e.g. width 200,
        // no padding and 5 dots of step 24 give 40 + 12 = 52.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - count * step) / 2 + step / 2;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, cy, radius, strokePaint);
        }
        float current = snap ? snapPage : currentPage + pageOffset;
        // Clamped to the last slot, so an index beyond the current count still draws inside the
        // row.
        canvas.drawCircle(left + Math.min(current, count - 1) * step, cy, radius, fillPaint);
    }
}
