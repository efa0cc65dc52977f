/*
 * Every public method ends in show. show drops a null context or empty text, builds a runnable
 * that makes the toast, passes it through WindowBadTokenExceptionFixUtil and shows it. It then
 * either runs the runnable directly or posts it through one shared main-looper handler.
 */
package com.xl.basic.xlui.widget.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.xl.basic.xlui.R;

/**
 * Toasts from any thread; on the main thread they show at once, otherwise they are posted there.
 * Empty text and a null context show nothing.
 */
public class XLToast {
    /**
     * Bound to the main looper when the class loads, so it posts to the main thread even if
     * XLToast is first used from a background thread.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private XLToast() {
    }

    public static void showToast(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * The null check has to come before getString, which runs on the calling thread, not the main
     * thread.
     */
    public static void showToast(Context context, int resId) {
        if (context != null) {
            show(context, context.getString(resId), Toast.LENGTH_SHORT);
        }
    }

    public static void showLongToast(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    public static void showNoNetworkToast(Context context) {
        showToast(context, R.string.commonui_no_network_toast);
    }

    private static void show(Context context, final String text, final int duration) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        // The application context is used so that a toast posted after an activity has gone does
        // not keep that activity referenced. The given context is used only when
        // getApplicationContext returns null.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(appContext, text, duration);
                WindowBadTokenExceptionFixUtil.addToastWindowBadTokenExceptionCatch(toast);
                toast.show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            sMainHandler.post(show);
        }
    }
}
