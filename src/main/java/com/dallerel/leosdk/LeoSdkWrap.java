package com.dallerel.leosdk;

import android.content.Context;

import org.json.JSONObject;

/**
 * No-op wrapper around the LeoSdk; every call succeeds without doing anything.
 */
public class LeoSdkWrap {
    /**
     * True if the LeoSdk has an actual impl.
     */
    public static final boolean HAS_IMPL = BuildConfig.HAS_IMPL;

    /**
     * Empty body; nothing is initialized.
     */
    public static void initSDK(Context context, boolean sIsDebug) {
    }

    /**
     * Always returns true, so callers never see a failed check.
     */
    public static boolean getCheckResult() {
        return true;
    }

    public interface OnCheckCallback {
        void onCheckCallback(boolean result);
    }

    /**
     * Returns true at once and never invokes the callback; callers that wait only for the callback
     * will never be notified.
     */
    public static boolean getCheckResult(Context context, OnCheckCallback callback) {
        return true;
    }

    public static void report(String eventId, String dataString) {
    }

    public static void reportLeoMsg(JSONObject msg) {
    }
}
