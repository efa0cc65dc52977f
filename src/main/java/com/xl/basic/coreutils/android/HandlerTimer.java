/*
 * Abstract Runnable that posts itself to a Handler and calls onTimer once or repeatedly. start
 * sets the delay and repeat flag and keeps at most one pending post; run reposts after onTimer
 * only while the flag holds. With a null Handler nothing is ever scheduled.
 */
package com.xl.basic.coreutils.android;

import android.os.Handler;

public abstract class HandlerTimer implements Runnable {

    protected Handler mHandler;
    private long mDelayMillis;
    private boolean mRepeat;

    public HandlerTimer(Handler handler) {
        mHandler = handler;
    }

    public final void start(long delayMillis, boolean repeat) {
        mDelayMillis = delayMillis;
        mRepeat = repeat;
        if (mHandler != null) {
            mHandler.removeCallbacks(this);
            mHandler.postDelayed(this, delayMillis);
        }
    }

    public void stop() {
        if (mHandler != null) {
            mHandler.removeCallbacks(this);
            mRepeat = false;
        }
    }

    @Override
    public final void run() {
        if (mHandler != null) {
            mHandler.removeCallbacks(this);
        }
        try {
            onTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This removal also cancels any post onTimer made via start, so only mRepeat decides
        // whether another run is queued; calling stop inside onTimer ends the cycle.
        if (mHandler != null) {
            mHandler.removeCallbacks(this);
            if (mRepeat) {
                mHandler.postDelayed(this, mDelayMillis);
            }
        }
    }

    public abstract void onTimer();
}
