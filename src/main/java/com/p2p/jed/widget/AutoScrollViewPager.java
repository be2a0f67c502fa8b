/*
 * startAutoScroll posts scrollTask, which turns one page and reposts itself every interval until
 * stopAutoScroll or detaching removes it. isAutoScroll records whether scrolling is wanted, so a
 * touch can pause and resume it and reattaching to the window restarts it. setScrollDurationFactor
 * swaps a DurationScroller into the pager by reflection to slow down or speed up animated turns.
 */
package com.p2p.jed.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager that turns to the next page every interval and wraps to page 0 after the last one.
 * With fewer than two pages it stays where it is.
 */
public class AutoScrollViewPager extends ViewPager {
    /**
     * Milliseconds between turns, also used as the delay when scrolling resumes after a touch or a
     * reattach.
     */
    private long interval = 1500;
    private boolean stopScrollWhenTouch = true;
    private boolean borderAnimation = true;
    private boolean isAutoScroll = false;
    /**
     * Set only when a touch-down stopped scrolling, so lifting the finger restarts only what the
     * touch paused, not a scroll the caller stopped.
     */
    private boolean isStoppedByTouch = false;
    private DurationScroller scroller;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            scrollOnce();
            postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll(int delayTimeInMills) {
        isAutoScroll = true;
        // Any pending run is removed first, so repeated calls never leave two tasks posting.
        removeCallbacks(scrollTask);
        postDelayed(scrollTask, delayTimeInMills);
    }

    public void stopAutoScroll() {
        isAutoScroll = false;
        removeCallbacks(scrollTask);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        this.stopScrollWhenTouch = stopScrollWhenTouch;
    }

    /** Whether the turn from the last page back to page 0 is animated. */
    public void setBorderAnimation(boolean borderAnimation) {
        this.borderAnimation = borderAnimation;
    }

    /** Stretches the time of an animated page turn by this factor. */
    public void setScrollDurationFactor(double factor) {
        if (scroller == null) {
            scroller = new DurationScroller(getContext());
            try {
                // ViewPager keeps its scroller in the private field mScroller; replacing it routes
                // every startScroll duration through DurationScroller.
                Field field = ViewPager.class.getDeclaredField("mScroller");
                field.setAccessible(true);
                field.set(this, scroller);
            } catch (Exception e) {
                // the pager keeps its own scroller and its default duration
            }
        }
        // The factor is stored even when the swap failed, and in that case it has no effect.
        scroller.factor = factor;
    }

    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        if (count <= 1) {
            return;
        }
        // After the last page it goes back to 0, e.g. with 3 pages the order is 0, 1, 2, 0.
        int next = getCurrentItem() + 1;
        if (next >= count) {
            setCurrentItem(0, borderAnimation);
        } else {
            setCurrentItem(next, true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (stopScrollWhenTouch) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN && isAutoScroll) {
                isStoppedByTouch = true;
                stopAutoScroll();
            } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && isStoppedByTouch) {
                isStoppedByTouch = false;
                // Resumes only after a full interval, so a page does not turn the moment the
                // finger lifts.
                startAutoScroll((int) interval);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending turns are dropped while detached, but isAutoScroll stays set, so
        // onAttachedToWindow starts again.
        removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isAutoScroll) {
            startAutoScroll((int) interval);
        }
    }

    private static class DurationScroller extends Scroller {
        double factor = 1;

        DurationScroller(Context context) {
            super(context, new Interpolator() {
                @Override
                public float getInterpolation(float t) {
                    t -= 1.0f;
                    // (t-1)^5+1 starts fast and slows to a stop at t = 1.
                    return t * t * t * t * t + 1.0f;
                }
            });
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // e.g. a turn asked for 300 ms with factor 2 runs for 600 ms.
            super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
        }
    }
}
