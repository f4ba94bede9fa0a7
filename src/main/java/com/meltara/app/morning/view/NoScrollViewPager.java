/*
 * Each touch checks noScroll. While it is set, the pager neither handles drags itself nor takes
 * touches from its pages, so swiping does nothing.
 */
package com.meltara.app.morning.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off with setNoScroll(true). Pages can still be changed
 * with setCurrentItem.
 */
public class NoScrollViewPager extends ViewPager {

    private boolean noScroll = false;

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent arg0) {
        if (noScroll)
            return false;
        return super.onTouchEvent(arg0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent arg0) {
        // Not intercepting leaves touches to the page's own views, which still get taps and their
        // own scrolling.
        if (noScroll)
            return false;
        return super.onInterceptTouchEvent(arg0);
    }
}
