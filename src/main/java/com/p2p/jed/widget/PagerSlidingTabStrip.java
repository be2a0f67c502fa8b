/*
 * Keeps a horizontally scrolling row of equal-width tabs in step with a ViewPager and paints an
 * underline that slides between them. The tabs live in an inner LinearLayout. A tab's click
 * listener calls setCurrentItem. The shared page listener records the scroll position and offset
 * that onDraw reads, and on a page change it marks only the matching tab selected. setViewPager
 * and addTab can be called in either order, because each sets the selected state from the pager's
 * current item.
 */
package com.p2p.jed.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A row of tabs for a ViewPager. Tabs are the views given to addTab, in page order; a click on
 * one turns the pager to its page, the current one is selected and underlined.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    private final float indicatorHeight;
    private ViewPager pager;
    private int currentPosition;
    private float currentPositionOffset;

    /**
     * A single listener instance, so setViewPager can detach it from the previous pager before
     * attaching it to the new one.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            updateSelection(position);
        }
    };

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        // A ViewGroup does not call onDraw by default; clearing that flag lets the underline be
        // painted.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        indicatorHeight = 2 * getResources().getDisplayMetrics().density;
        indicatorPaint.setColor(Color.rgb(0x0d, 0x7a, 0xff));
    }

    /** Follows the pager; tabs are not made from it but added with addTab. */
    public void setViewPager(ViewPager pager) {
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        pager.addOnPageChangeListener(pageListener);
        currentPosition = pager.getCurrentItem();
        updateSelection(currentPosition);
    }

    /** Appends a tab for the next page. */
    public void addTab(View tab) {
        // The child count before the add is this tab's page index, captured for the click
        // listener; e.g. the third tab added turns the pager to page 2.
        final int position = tabsContainer.getChildCount();
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pager != null) {
                    pager.setCurrentItem(position);
                }
            }
        });
        // Zero width with weight 1 gives every tab an equal share of the strip, and fillViewport
        // stretches the strip to the visible width.
        tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        tab.setSelected(pager != null && pager.getCurrentItem() == position);
    }

    private void updateSelection(int position) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setSelected(i == position);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabsContainer.getChildCount();
        // Nothing is drawn before any tab exists, or when the pager reports a page that has no
        // tab.
        if (count == 0 || currentPosition >= count) {
            return;
        }
        View current = tabsContainer.getChildAt(currentPosition);
        float left = current.getLeft();
        float right = current.getRight();
        // While swiping toward the next page with offset f, each edge moves fraction f of the way
        // to the next tab's edge; e.g. left edges 0 and 200 with f 0.25 give 50.
        if (currentPositionOffset > 0f && currentPosition < count - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            left += (next.getLeft() - left) * currentPositionOffset;
            right += (next.getRight() - right) * currentPositionOffset;
        }
        int height = getHeight();
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
    }
}
