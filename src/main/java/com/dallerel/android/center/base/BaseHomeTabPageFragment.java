/*
 * Records when the page becomes visible and, when it becomes invisible, measures the time elapsed
 * since that mark and then clears the mark.
 */
package com.dallerel.android.center.base;

import android.os.SystemClock;

public abstract class BaseHomeTabPageFragment extends CacheViewPageFragment {

    private long mVisibleTime;

    protected void tryReportHomeTabDuration() {
        if (mVisibleTime > 0) {
            long time = SystemClock.elapsedRealtime() - mVisibleTime;
            // Resetting the mark to 0 makes a second call before the next visibility do nothing.
            mVisibleTime = 0;
        }
    }

    @Override
    public void onInvisibleToUser(boolean firstTime) {
        super.onInvisibleToUser(firstTime);
        tryReportHomeTabDuration();
    }

    @Override
    public void onVisibleToUser(boolean firstTime) {
        super.onVisibleToUser(firstTime);
        mVisibleTime = SystemClock.elapsedRealtime();
    }
}
