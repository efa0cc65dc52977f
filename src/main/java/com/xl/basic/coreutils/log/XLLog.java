package com.xl.basic.coreutils.log;

import android.util.Log;

/**
 * Logcat wrapper that the whole app logs through; setLogOff(true) silences every level.
 */
public class XLLog {
    private static volatile boolean sLogOff = false;

    private XLLog() {
    }

    public static void setLogOff(boolean off) {
        sLogOff = off;
    }

    public static boolean shouldLogcat() {
        return !sLogOff;
    }

    public static void v(String tag, String msg) {
        if (shouldLogcat()) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (shouldLogcat()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (shouldLogcat()) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (shouldLogcat()) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (shouldLogcat()) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, Throwable tr) {
        if (shouldLogcat()) {
            Log.e(tag, String.valueOf(tr), tr);
        }
    }
}
