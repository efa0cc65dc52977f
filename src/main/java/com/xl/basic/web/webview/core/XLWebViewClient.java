/*
 * Each overridden callback reads the delegate field at the moment it fires and either forwards to
 * the delegate or falls back to the WebViewClient base method. A value-returning callback passes
 * the delegate's result back unchanged. Because nothing is cached, a delegate swapped in later
 * takes effect from the next callback on, without reinstalling this client on the WebView.
 */
package com.xl.basic.web.webview.core;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebViewClient that hands each callback on to the client set with setWebViewClient, so a
 * WebView wrapper can keep its own client installed while its users still set theirs. Without a
 * set client the default WebViewClient behaviour applies.
 */
public class XLWebViewClient extends WebViewClient {
    /**
     * Null until setWebViewClient is called. Setting it back to null restores the base
     * WebViewClient behaviour for every callback.
     */
    private WebViewClient mWebViewClient;

    public WebViewClient getWebViewClient() {
        return mWebViewClient;
    }

    public void setWebViewClient(WebViewClient client) {
        mWebViewClient = client;
    }

    /**
     * The delegate's boolean is returned as is, so true still means the WebView does not load the
     * url itself. Both overloads are forwarded separately, so a delegate sees the call only
     * through the overload the WebView actually invokes.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if (mWebViewClient != null) {
            return mWebViewClient.shouldOverrideUrlLoading(view, request);
        }
        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (mWebViewClient != null) {
            return mWebViewClient.shouldOverrideUrlLoading(view, url);
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (mWebViewClient != null) {
            mWebViewClient.onPageStarted(view, url, favicon);
        } else {
            super.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (mWebViewClient != null) {
            mWebViewClient.onPageFinished(view, url);
        } else {
            super.onPageFinished(view, url);
        }
    }

    /**
     * A non-null response from the delegate is served in place of the network load. Null lets the
     * WebView fetch the resource normally. The same holds for the request-based overload below.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (mWebViewClient != null) {
            return mWebViewClient.shouldInterceptRequest(view, url);
        }
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (mWebViewClient != null) {
            return mWebViewClient.shouldInterceptRequest(view, request);
        }
        return super.shouldInterceptRequest(view, request);
    }

    /**
     * This is the older error callback, with a code and a url. It is forwarded separately from the
     * request-based one below, so a delegate gets whichever of the two the WebView invokes.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (mWebViewClient != null) {
            mWebViewClient.onReceivedError(view, errorCode, description, failingUrl);
        } else {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (mWebViewClient != null) {
            mWebViewClient.onReceivedError(view, request, error);
        } else {
            super.onReceivedError(view, request, error);
        }
    }
}
