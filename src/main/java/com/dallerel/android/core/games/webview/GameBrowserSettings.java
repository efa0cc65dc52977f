/*
 * Holds one process-wide optional Interceptor, which GameBrowserUtil.gotoBrowser checks before
 * opening in-app or dialog pages. If onGotoBrowser returns true, the default opening is skipped.
 */
package com.dallerel.android.core.games.webview;

import android.content.Context;

public class GameBrowserSettings {
    private GameBrowserSettings() {}

    public static GameBrowserSettings getInstance() {
        return InstanceHolder.sInstance;
    }

    public interface Interceptor {
        boolean onGotoBrowser(final Context context, int type, final WebViewParams params);
    }

    Interceptor mInterceptor;

    public Interceptor getInterceptor() {
        return mInterceptor;
    }

    public void setInterceptor(Interceptor interceptor) {
        // Replaces any earlier interceptor; passing null restores the default behaviour.
        mInterceptor = interceptor;
    }

    private static class InstanceHolder {
        static GameBrowserSettings sInstance = new GameBrowserSettings();
    }
}
