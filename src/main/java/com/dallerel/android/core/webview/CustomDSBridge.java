/*
 * Bridge that runs JavaScript in a given WebView and tracks a destroyed state. Work goes to the
 * main thread through the WebView while one is attached, otherwise through a main-looper Handler.
 * evaluateJavascript and clearCache check the destroyed flag first. After destroy, the WebView and
 * interface references are dropped and getContext returns null.
 */
package com.dallerel.android.core.webview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.xl.basic.web.base.Destroyable;

import wendu.dsbridge.DSBrdigeLikeImpl;
import wendu.dsbridge.DWebView;

public class CustomDSBridge extends DSBrdigeLikeImpl implements Destroyable {
    private WebView mWebView;
    private InnerJavascriptInterface mInterfaceObject;
    private Handler mHandler;
    private boolean mDestroyed = false;

    public CustomDSBridge(WebView webview) {
        mHandler = new Handler(Looper.getMainLooper());
        mInterfaceObject = new InnerJavascriptInterface(this);
        this.mWebView = webview;
        addInternalJavascriptObject();
    }

    @Override
    public Context getContext() {
        return mWebView == null ? null : mWebView.getContext();
    }

    public final InnerJavascriptInterface getJavascriptInterface() {
        return mInterfaceObject;
    }

    @Override
    public final boolean isDestroyed() {
        return mDestroyed;
    }

    @Override
    public final void destroy() {
        // The flag is set before the hook and cleanup, so callbacks already queued on the WebView
        // see it and do nothing; removeCallbacksAndMessages clears only mHandler's queue.
        mDestroyed = true;
        onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        mWebView = null;
        mInterfaceObject = null;
    }

    public void onDestroy() {

    }

    @Override
    public void evaluateJavascript(final String script) {
        if (isDestroyed()) {
            return;
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Checked again at run time because destroy may be called between posting and
                // running.
                if (isDestroyed()) {
                    return;
                }
                if (mWebView != null) {
                    mWebView.evaluateJavascript(script, null);
                }
            }
        });
    }

    @Override
    public void clearCache(boolean includeDiskFiles) {
        if (isDestroyed()) {
            return;
        }
        // Only a DWebView has its cache cleared; any other WebView is left alone.
        if (mWebView instanceof DWebView) {
            mWebView.clearCache(includeDiskFiles);
        }
    }

    @Override
    protected void runOnMainThread(Runnable runnable) {
        // Both branches post, even on the main thread, so the runnable runs later.
        if (mWebView != null) {
            mWebView.post(runnable);
        } else {
            mHandler.post(runnable);
        }
    }

    public String getJavascriptInterfaceName() {
        return "_dsbridge";
    }
}
