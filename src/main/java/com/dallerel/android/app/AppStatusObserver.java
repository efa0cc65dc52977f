/*
 * Singleton that turns per-activity resume and stop events into app-level foreground and
 * background transitions. It remembers the hashCode of the last resumed activity and a status code
 * that starts at 0 and becomes 1 for background or 2 for foreground. A stop of that same activity
 * moves it to background, and a resume moves it to foreground under the rules in
 * onActivityLifecycleEvent. Each transition goes through notifyChange, which reports it, starts an
 * IP check on foreground, and then calls registered listeners held only by weak reference.
 */
package com.dallerel.android.app;

import android.app.Activity;

import com.dallerel.android.app.iplimit.IPLimitUtils;
import com.dallerel.android.report.AppReporter;
import com.xl.basic.router.business.app.AppStatusChangeListener;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class AppStatusObserver {

    /**
     * Package-private event codes sent by AppLifecycleCallbacks; they differ from the 1 and 2
     * status codes passed to listeners.
     */
    static final int EVENT_ON_ACTIVITY_RESUMED = 0;
    static final int EVENT_ON_ACTIVITY_STOPPED = 1;

    private final String TAG = AppStatusObserver.class.getSimpleName();

    /**
     * Weak references mean registration alone does not keep a listener alive.
     */
    private Set<WeakReference> mWRListener = new HashSet<WeakReference>();

    /**
     * Zero until the first resume, which onActivityLifecycleEvent treats as no previous activity.
     */
    private int mCurResumeActivityHC;

    // 1: background, 2: foreground
    private int mBackgroundStatus = 0;

    private static AppStatusObserver sInstance;

    private AppStatusObserver() {
    }

    /**
     * Synchronized on the class, so concurrent first calls still create a single instance.
     */
    public static synchronized AppStatusObserver getInstance() {
        if(sInstance == null) {
            sInstance = new AppStatusObserver();
        }
        return sInstance;
    }

    public boolean isAppInBackground() {
        return (mBackgroundStatus == 1);
    }

    public boolean isAppInForeground() {
        return (mBackgroundStatus == 2);
    }

    /**
     * The same listener object is registered at most once, found by an identity scan over the live
     * references.
     */
    public void registerListener(AppStatusChangeListener appStatusChgListener) {
        Iterator<WeakReference> iter = mWRListener.iterator();
        while (iter.hasNext()) {
            WeakReference r = iter.next();
            if (r.get() == appStatusChgListener) {
                return;
            }
        }
        WeakReference wr = new WeakReference(appStatusChgListener);
        mWRListener.add(wr);
    }

    public void unregisterListener(AppStatusChangeListener appStatusChgListener) {
        Iterator<WeakReference> iter = mWRListener.iterator();
        while (iter.hasNext()) {
            WeakReference r = iter.next();
            if (r.get() == appStatusChgListener) {
                // The reference is cleared rather than removed, so the dead entry stays in the set
                // and notifyChange skips it.
                r.clear();
                break;
            }
        }
    }

    void onActivityLifecycleEvent(Activity activity, int event) {
        // Locks the class object, the same monitor the static synchronized getInstance uses, so
        // events are handled one at a time.
        synchronized (AppStatusObserver.class) {
            switch (event) {
                case EVENT_ON_ACTIVITY_RESUMED:
                    // While already foreground nothing is notified and only the tracked activity
                    // changes, e.g. moving from activity A to activity B in the foreground.
                    if (mBackgroundStatus != 2) {
                        // A different activity resuming after an earlier one notifies only when
                        // the status is background; the first resume (tracked value 0) or the same
                        // activity resuming again notifies foreground whenever the status is not
                        // already 2.
                        if ((activity.hashCode() != mCurResumeActivityHC) && (mCurResumeActivityHC != 0)) {
                            if(mBackgroundStatus == 1) {
                                notifyChange(activity, 2);
                                mBackgroundStatus = 2;
                            }
                        } else {
                            notifyChange(activity, 2);
                            mBackgroundStatus = 2;
                        }
                    }
                    // Updated on every resume, whatever the status.
                    mCurResumeActivityHC = activity.hashCode();
                    break;
                case EVENT_ON_ACTIVITY_STOPPED:
                    // Stops of any activity other than the last resumed one are ignored, e.g.
                    // activity A stopping after activity B has resumed.
                    if (activity.hashCode() == mCurResumeActivityHC) {
                        notifyChange(activity, 1);
                        mBackgroundStatus = 1;
                    }
                    break;
            }
        }
    }

    private void notifyChange(Activity activity, int event) {
        // Only a foreground transition starts an IP check; both directions are reported before
        // listeners are called.
        if (event == 2) {
            IPLimitUtils.triggerCheckIp();
            AppReporter.onAppForeground();
        } else if (event == 1) {
            AppReporter.onAppBackground();
        }

        Iterator<WeakReference> iter = mWRListener.iterator();
        while (iter.hasNext()) {
            WeakReference<AppStatusChangeListener> r = iter.next();
            AppStatusChangeListener listener = r.get();
            if (listener != null) {
                listener.onStatusChange(activity, event);
            }
        }

        onStatusChange(event);
    }

    private void onStatusChange(int event) {
    }
}
