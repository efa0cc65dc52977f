/*
 * Two independent static helpers: one asks NotificationManagerCompat whether the app may post
 * notifications, the other collapses the status bar through reflection. Both swallow exceptions.
 */
package com.xl.basic.coreutils.android;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import com.xl.basic.coreutils.log.XLLog;

import java.lang.reflect.Method;

public class NotificationUtils {

    private static final String TAG = NotificationUtils.class.getSimpleName();

    public static boolean isNotificationEnabled(Context context) {
        // Any exception is printed and reported as disabled, returning false.
        try {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(
                    context);
            boolean isEnabled = notificationManager.areNotificationsEnabled();
            XLLog.d(TAG, "Notification enabled = " + isEnabled);
            return isEnabled;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @SuppressLint({"WrongConstant"})
    public static void collapseStatusBar(Context context) {
        try {
            // "statusbar" is not a Context constant, hence the WrongConstant suppression; a null
            // service, a missing collapsePanels method or a denied invocation all end in the
            // catch.
            Object statusBarService = context.getSystemService("statusbar");
            Method collapse = statusBarService.getClass().getMethod("collapsePanels");
            collapse.invoke(statusBarService);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
