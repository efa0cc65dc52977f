/*
 * Crash back end built on Firebase Crashlytics, used as one shared instance. During setup it tags
 * future reports with the app's channel id and channel name as custom keys. Exceptions thrown
 * during setup or while recording are caught: setup failures are printed and recording failures
 * are ignored.
 */
package com.xl.basic.report.crash;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class FirebaseCrashImpl implements CrashKit {

    /**
     * The holder class delays creating the instance until getInstance is first called.
     */
    static class InstanceHolder {
        final static FirebaseCrashImpl sInstance = new FirebaseCrashImpl();
    }

    public static FirebaseCrashImpl getInstance() {
        return InstanceHolder.sInstance;
    }

    @Override
    public void initCrashKit(Context context, boolean debug) {
        initFirebaseCrash(context, debug);
    }

    @Override
    public void postCatchedException(Throwable t) {
        try {
            // Any exception from Crashlytics is swallowed, so reporting a caught error never
            // throws back into the caller.
            FirebaseCrashlytics.getInstance().recordException(t);
        } catch (Exception ex) {
            // no-op
        }
    }

    /**
     * If the first key cannot be set, the exception skips the second one as well.
     */
    private static void initFirebaseCrash(Context context, boolean debug) {
        try {
            FirebaseCrashlytics.getInstance()
                    .setCustomKey("ChannelId", PackageOptions.getChannelId());
            FirebaseCrashlytics.getInstance()
                    .setCustomKey("ChannelName", PackageOptions.getChannelName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
