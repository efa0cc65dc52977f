/*
 * Horizontally scrolling RecyclerView that, when interception is switched on, decides for each
 * gesture whether its parent may take over the touch stream. onInterceptTouchEvent records where
 * the finger went down. While the finger stays within the scaled touch slop, it asks the parent
 * not to intercept. Past the slop, it lets the parent intercept unless horizontal travel exceeds
 * twice the vertical travel. With interception off, or with no parent, the parent is always
 * allowed to intercept and RecyclerView's own logic runs unchanged.
 */
package com.xl.basic.xlui.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.xl.basic.coreutils.log.XLLog;

public class HorizontalRecyclerView extends RecyclerView {

    private static final String TAG = "HorizontalRecyclerView";

    /**
     * Off by default; only setIsInterceptTouchEvent turns on the gesture arbitration below.
     */
    private boolean mIsInterceptTouchEvent = false;

    private int mTouchSlop;

    private float mDownX = 0, mDownY = 0;

    public HorizontalRecyclerView(@NonNull Context context) {
        super(context);
        initTouchSlop(context);
    }

    public HorizontalRecyclerView(
            @NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop(context);
    }

    public HorizontalRecyclerView(
            @NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTouchSlop(context);
    }

    private void initTouchSlop(@NonNull Context context) {
        // Scaled to the display density in pixels; movement below this is not yet treated as a
        // drag in either direction.
        this.mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        XLLog.d(TAG, "initTouchSlop() mTouchSlop=" + this.mTouchSlop);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        ViewParent parent = getParent();
        if (parent == null || !mIsInterceptTouchEvent) {
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(false);
            }
            return super.onInterceptTouchEvent(e);
        }

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = (int) e.getX();
                mDownY = (int) e.getY();
                // Claim the gesture at the start so the parent cannot intercept before the
                // direction is known.
                parent.requestDisallowInterceptTouchEvent(true);

                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = e.getX();
                float moveY = e.getY();

                float distanceX = Math.abs(moveX - mDownX);
                float distanceY = Math.abs(moveY - mDownY);

                int touchSlopValue = mTouchSlop;
                if (distanceX < touchSlopValue && distanceY < touchSlopValue) {//例外情况先处理
                    parent.requestDisallowInterceptTouchEvent(true);
                } else {
                    // Example: 30 px across and 12 px down gives 30 > 24, so the parent stays
                    // blocked; 20 px across and 12 px down gives 20 < 24, so the parent may take
                    // the vertical scroll.
                    boolean canScrollHorizontally = (distanceX > distanceY * 2);
                    parent.requestDisallowInterceptTouchEvent(canScrollHorizontally);
                }

                break;
            default:
                break;
        }

        // Whatever the parent was told, RecyclerView still makes its own intercept decision.
        return super.onInterceptTouchEvent(e);
    }

    public void setIsInterceptTouchEvent(boolean isInterceptTouchEvent) {
        mIsInterceptTouchEvent = isInterceptTouchEvent;
    }
}
