package com.xl.basic.coreutils.android;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import java.util.Locale;

public class AndroidUtil {
    private AndroidUtil() {
    }

    public static boolean isCurrentInMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * True for a null context and for an activity that is finishing or destroyed; other contexts
     * are never finishing.
     */
    public static boolean isActivityFinishingOrDestroyed(Context context) {
        if (context == null) {
            return true;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isFinishing() || activity.isDestroyed();
        }
        return false;
    }

    /**
     * The country of the default locale, e.g. "IN"; may be "".
     */
    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }
}
