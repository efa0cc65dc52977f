/*
 * Installs reflective wrappers that catch WindowManager.BadTokenException in two platform message
 * paths. addActivityWindowBadTokenExceptionCatch swaps the mCallback of the ActivityThread's mH
 * handler for HHandlerCallbackProxy. That proxy runs LAUNCH_ACTIVITY messages itself inside a try
 * and passes other messages on. addToastWindowBadTokenExceptionCatch replaces the handler held by
 * a Toast's TN object with TNHandlerProxy, which forwards every message to the original handler
 * inside a try. Both methods check for an existing proxy before wrapping, so repeated calls do not
 * stack wrappers. Reflection failures are logged and otherwise ignored.
 */
package com.xl.basic.xlui.widget.toast;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

import com.xl.basic.coreutils.log.XLLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class WindowBadTokenExceptionFixUtil {

    private static final String TAG = "WindowBadTokenExceptionFixUtil";

    public static void addActivityWindowBadTokenExceptionCatch() {
        try {
            // Hook the callback of ActivityThread's main handler via reflection
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            // currentActivityThread is static, hence invoke(null); the returned instance is the
            // one whose mH field is read.
            Method method = activityThreadClass.getMethod("currentActivityThread");
            method.setAccessible(true);
            Object currentActivityThread = method.invoke(null);
            Field mH = activityThreadClass.getDeclaredField("mH");
            mH.setAccessible(true);
            Handler mHandler = (Handler) mH.get(currentActivityThread);

            Field mCallback = Handler.class.getDeclaredField("mCallback");
            mCallback.setAccessible(true);
            Handler.Callback callback = (Handler.Callback) mCallback.get(mHandler);

            // The existing callback is kept inside the proxy so its handling of other messages
            // keeps working.
            if (!(callback instanceof HHandlerCallbackProxy)) {
                mCallback.set(mHandler, new HHandlerCallbackProxy(mHandler, callback));
            }

        } catch (Exception e) {
            XLLog.e(TAG, "addActivityWindowBadTokenExceptionCatch() reflection exception");
        }

    }

    public static void addToastWindowBadTokenExceptionCatch(Toast toast) {

        // On API 26 (O) and above the toast is left untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return;
        }

        try {
            // Replace the handler of the toast's inner TN object with a wrapping proxy
            Field tnField = Toast.class.getDeclaredField("mTN");
            tnField.setAccessible(true);
            Object mTN = tnField.get(toast);

            // Picks the first nested class of Toast whose name contains "TN"; if none matches, cls
            // stays null and nothing is replaced.
            Class cls = null;
            for (Class c : Toast.class.getDeclaredClasses()) {
                if (c.getName().contains("TN")) {
                    cls = c;
                    break;
                }
            }

            if (cls != null) {
                Field mHandler = cls.getDeclaredField("mHandler");
                mHandler.setAccessible(true);
                Handler handler = (Handler) mHandler.get(mTN);

                if (handler instanceof TNHandlerProxy) {
                    return;
                }

                mHandler.set(mTN, new TNHandlerProxy(handler));
            }
        } catch (Exception e) {
            XLLog.e(TAG, "addToastWindowBadTokenExceptionCatch() reflection exception");
        }

    }

    /**
     * Handler.dispatchMessage consults mCallback first and skips the handler's own handleMessage
     * when the callback returns true. So for LAUNCH_ACTIVITY the proxy calls mH.handleMessage
     * directly and returns true, and the message is handled once whether or not it throws; the
     * wrapped callback is not consulted for that message.
     */
    private static class HHandlerCallbackProxy implements Handler.Callback {
        public static final int LAUNCH_ACTIVITY = 100;
        private Handler mH;
        private Handler.Callback mCallback;

        HHandlerCallbackProxy(Handler handler, Handler.Callback callback) {
            mH = handler;
            mCallback = callback;
        }

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == LAUNCH_ACTIVITY) {
                try {
                    mH.handleMessage(msg);
                } catch (WindowManager.BadTokenException e) {
                    XLLog.e(TAG, "HHandlerCallbackProxy WindowManager.BadTokenException");
                }

                XLLog.d(TAG, "HHandlerCallbackProxy handleMessage() msg.what=LAUNCH_ACTIVITY return true");
                return true;
            }

            // Other messages go to the original callback if there was one; returning false lets mH
            // run its own handleMessage as usual.
            if (mCallback != null) {
                XLLog.d(TAG, "HHandlerCallbackProxy handleMessage() msg.what=" + msg.what + " mCallback.handleMessage(msg)");
                return mCallback.handleMessage(msg);
            }

            XLLog.d(TAG, "HHandlerCallbackProxy handleMessage() msg.what=" + msg.what + " return false");
            return false;
        }
    }

    /**
     * Built on the original handler's looper so its messages run on the same thread as before;
     * handleMessage delegates to that handler and swallows only BadTokenException, so other
     * exceptions still propagate.
     */
    private static class TNHandlerProxy extends Handler {

        private Handler mHandler;

        TNHandlerProxy(Handler handler) {
            super(handler.getLooper());
            mHandler = handler;
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                XLLog.d(TAG, "TNHandlerProxy handleMessage() msg.what=" + msg.what);
                mHandler.handleMessage(msg);
            } catch (WindowManager.BadTokenException e) {
                XLLog.e(TAG, "TNHandlerProxy WindowManager.BadTokenException");
            }
        }
    }
}
