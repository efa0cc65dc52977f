package com.xl.basic.web.webview.core;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * A WebChromeClient that hands each callback on to the client set with setWebChromeClient, so a
 * WebView wrapper can keep its own client installed while its users still set theirs. Without a
 * set client the default WebChromeClient behaviour applies.
 */
public class XLWebChromeClient extends WebChromeClient {
    /**
     * Only the callbacks overridden here reach this client; every other one keeps the default
     * WebChromeClient behaviour. Each call reads the field afresh, so it can be swapped at any
     * time.
     */
    protected WebChromeClient mWebChromeClient;

    public WebChromeClient getWebChromeClient() {
        return mWebChromeClient;
    }

    public void setWebChromeClient(WebChromeClient client) {
        mWebChromeClient = client;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // With a client set, super is skipped; that client decides whether to call its own super.
        if (mWebChromeClient != null) {
            mWebChromeClient.onProgressChanged(view, newProgress);
        } else {
            super.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (mWebChromeClient != null) {
            mWebChromeClient.onShowCustomView(view, callback);
        } else {
            super.onShowCustomView(view, callback);
        }
    }

    /**
     * Forwarded too, so a client that overrides only this overload still hears it.
     */
    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        if (mWebChromeClient != null) {
            mWebChromeClient.onShowCustomView(view, requestedOrientation, callback);
        } else {
            super.onShowCustomView(view, requestedOrientation, callback);
        }
    }

    @Override
    public void onHideCustomView() {
        if (mWebChromeClient != null) {
            mWebChromeClient.onHideCustomView();
        } else {
            super.onHideCustomView();
        }
    }
}
