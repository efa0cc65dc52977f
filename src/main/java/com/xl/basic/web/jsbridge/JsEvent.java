/*
 * Sends a named event to the page by evaluating a JsFunction through a bridge, with an optional
 * timeout. When the timeout elapses before it is cancelled, the callback's value callback receives
 * null. The timer runs on XLThreadPool's main handler. Every postEvent cancels the previous timer
 * first, so at most one timer per event is pending.
 */
package com.xl.basic.web.jsbridge;

import android.webkit.WebView;

import com.xl.basic.coreutils.concurrent.XLThreadPool;

public class JsEvent {
    private String mName;
    private String mPageUrl;
    private JsFunction mCallback;
    private JsBaseBridge mBridge;
    /**
     * Fires only when the callback has a value callback, which then receives null in place of the
     * script's result.
     */
    private Runnable mTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (mCallback != null && mCallback.valueCallback() != null) {
                mCallback.valueCallback().onReceiveValue(null);
            }
        }
    };

    public JsEvent(String name, JsBaseBridge jsBridge) {
        mName = name;
        mBridge = jsBridge;
    }

    public String getPageUrl() {
        return mPageUrl;
    }

    public void setPageUrl(String pageUrl) {
        mPageUrl = pageUrl;
    }

    public JsBaseBridge getBridge() {
        return mBridge;
    }

    public void setBridge(JsBaseBridge bridge) {
        mBridge = bridge;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public JsFunction getCallback() {
        return mCallback;
    }

    public void setCallback(JsFunction callback) {
        mCallback = callback;
    }

    public boolean postEvent() {
        return postEvent(0);
    }

    public boolean postEvent(long timeoutMills) {
        // Returns false, without touching the timer, when there is no bridge or callback, or the
        // bridge is destroyed.
        if (mBridge == null || mCallback == null || mBridge.isDestroyed()) {
            return false;
        }
        XLThreadPool.getMainHandler().removeCallbacks(mTimeOutRunnable);
        // A timeout of zero or below arms no timer; postEvent() uses zero.
        if (timeoutMills > 0) {
            XLThreadPool.getMainHandler().postDelayed(mTimeOutRunnable, timeoutMills);
        }
        mBridge.evaluateJavascript(mCallback);
        return true;
    }

    public boolean postEvent(WebView webView) {
        // Goes straight to the given WebView without checking any bridge. It cancels a pending
        // timeout and arms none, and evaluates on the calling thread rather than through the
        // bridge's Handler.
        if (webView == null || mCallback == null) {
            return false;
        }
        XLThreadPool.getMainHandler().removeCallbacks(mTimeOutRunnable);
        webView.evaluateJavascript(mCallback.toJavascript(), mCallback.valueCallback());
        return true;
    }
}
