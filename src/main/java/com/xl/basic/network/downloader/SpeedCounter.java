package com.xl.basic.network.downloader;

import android.os.SystemClock;

/**
 * Tracks download speed in bytes per second from sizes sampled on the handler thread.
 */
class SpeedCounter {
    long mCurrentSize;
    long mSpeed = 0; // bytes of 1s
    long mElapsed = 0;
    long mSize = 0;
    long mLastTime;
    long mLastSize;
    long mUpdateTime;

    SpeedCounter() {
    }

    void reset() {
        reset(0);
    }

    void reset(long currentSize) {
        mCurrentSize = currentSize;
        mLastSize = currentSize;
        mElapsed = 0;
        mSize = 0;
        mLastTime = SystemClock.elapsedRealtime();
        mUpdateTime = mLastTime;
    }

    void update(long currentSize) {
        long time = SystemClock.elapsedRealtime();
        mCurrentSize = currentSize;
        // Measured in milliseconds; under 1 s the old speed is kept. The baseline moves only after
        // 2 s, so each speed spans at least 2 s of data.
        long elapsed = time - mLastTime;
        if (elapsed >= 1000) {
            mSpeed = (mCurrentSize - mLastSize) * 1000 / elapsed;

            if (elapsed >= 2000) {
                mLastSize = mCurrentSize;
                mLastTime = time;
            }
        }
        mUpdateTime = time;
    }

    long getSpeed() {
        // With no update for 5 s the speed is shown as 0 rather than a stale value.
        if (SystemClock.elapsedRealtime() - mUpdateTime >= 1000 * 5) { // 5s
            mSpeed = 0;
        }
        return mSpeed;
    }
}
