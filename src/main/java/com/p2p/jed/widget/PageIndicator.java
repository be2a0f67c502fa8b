/*
 * A page-change listener contract: implementers bind to a ViewPager, optionally at a start
 * position, take another listener, refresh on data changes and select pages.
 */
package com.p2p.jed.widget;

import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;

public interface PageIndicator extends OnPageChangeListener {
    public void setViewPager(ViewPager view);

    public void setViewPager(ViewPager view, int initialPosition);

    public void setOnPageChangeListener(OnPageChangeListener listener);

    public void notifyDataSetChanged();

    public void setCurrentItem(int item);
}
