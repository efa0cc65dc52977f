/*
 * A WebView subclass that swaps the context it is built with on API 21 and 22, and swallows
 * exceptions thrown when the over-scroll mode is set. Each constructor passes its context through
 * getFixedContext before calling the matching WebView constructor.
 */
package com.xl.basic.web.webview.core;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class CoreWebView extends WebView {

    public CoreWebView(Context context) {
        super(getFixedContext(context));
    }

    public CoreWebView(Context context, AttributeSet attrs) {
        super(getFixedContext(context), attrs);
    }

    public CoreWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(getFixedContext(context), attrs, defStyleAttr);
    }

    public CoreWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(getFixedContext(context), attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setOverScrollMode(int mode) {
        // Any exception from the platform call is dropped, so the mode may stay unchanged.
        try {
            super.setOverScrollMode(mode);
        } catch (Exception e) {
            // ignored
        }
    }

    // On API 21-22 the WebView gets a context with a fresh default configuration.
    private static Context getFixedContext(Context context) {
        if (Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT < 23) {
            context = context.createConfigurationContext(new Configuration());
        }
        return context;
    }
}
