/*
 * One flag gates user swiping. While it is false, both touch hooks return false before ViewPager
 * sees the event, so a drag neither starts nor continues. Pages can still change through
 * setCurrentItem.
 */
package com.xl.basic.xlui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be turned off; pages can still be changed from code.
 */
public class ViewPagerEx extends ViewPager {
    /**
     * Starts true, so the pager swipes normally until setCanScroll(false) is called.
     */
    private boolean mCanScroll = true;

    public ViewPagerEx(Context context) {
        super(context);
    }

    public ViewPagerEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        mCanScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mCanScroll && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mCanScroll && super.onTouchEvent(ev);
    }
}
