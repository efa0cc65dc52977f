/*
 * Holds the process-wide configuration for the embedded web browser: a host app fills a Builder,
 * passes it to init on the single instance from getInstance, and browser code then reads the
 * settings back through the accessors. Scheme and filter accessors substitute empty or default
 * arrays when nothing was set, and getActivity falls back to WebBrowserActivity. Hooks that need
 * app logic (whitelist checks, current-URL lookup, WebSettings changes, JS API creation and scheme
 * handling) are forwarded to the optional UrlInterface. With no interface they become no-ops,
 * false, an empty string or a default BaseJsApi. Calls made before init see every setting unset.
 */
package com.dallerel.library.webview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import java.net.URI;
import java.util.List;

import wendu.dsbridge.DSBridgeLike;
import wendu.dsbridge.DWebView;

public class WebviewConfig {
    private boolean mDebug;
    private boolean mContentPadding;
    private Drawable mProgressStyle;
    private String[] mMyScheme;
    private String[] mSystemSchemes;
    private String[] mThirdSchemes;
    private String[] mAccessFilter;
    private String[] mDebugFilter;
    private String mWebUrl;
    private WebViewClient mWebViewClient;
    private OneChromeClient mChromeClient;
    private Class<? extends WebBrowserActivity> mWebBrowserActivity;
    private UrlInterface mUrlInterface;
    private boolean mCustomHttpError;
    private BrowserActivityListener mBrowserActivityListener;

    /**
     * Callback that onActivityResult forwards activity results to; it is optional, and when it is
     * null the results are dropped.
     */
    public interface BrowserActivityListener {
        void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
    }

    /**
     * Private so that getInstance is the only way to obtain the configuration.
     */
    private WebviewConfig() {
    }

    /**
     * volatile so that a thread which sees a non-null reference outside the lock also sees the
     * fully constructed object.
     */
    private static volatile WebviewConfig sInstance = null;

    /**
     * Double-checked lazy creation: the unlocked check skips locking once the instance exists, and
     * the second check under the class lock keeps two racing first callers from each creating an
     * instance.
     */
    public static WebviewConfig getInstance() {
        if (sInstance == null) {
            synchronized (WebviewConfig.class) {
                if (sInstance == null) {
                    sInstance = new WebviewConfig();
                }
            }
        }
        return sInstance;
    }

    /**
     * Overwrites every setting from the builder, including ones the builder left unset, so a
     * second init replaces the whole configuration rather than merging. Arrays, drawables and
     * clients are stored by reference, so later changes to the caller's arrays show through here.
     */
    public void init(Builder builder) {
        mDebug = builder.mDebug;
        mContentPadding = builder.mContentPadding;
        mProgressStyle = builder.mProgressStyle;
        mMyScheme = builder.mMyScheme;
        mSystemSchemes = builder.mSystemSchemes;
        mThirdSchemes = builder.mThirdSchemes;
        mAccessFilter = builder.mAccessFilter;
        mDebugFilter = builder.mDebugFilter;
        mWebUrl = builder.mWebUrl;
        mChromeClient = builder.mChromeClient;
        mWebViewClient = builder.mWebViewClient;
        mWebBrowserActivity = builder.mWebBrowserActivity;
        mUrlInterface = builder.mUrlInterface;
        mCustomHttpError = builder.mCustomHttpError;
        mBrowserActivityListener = builder.mBrowserActivityListener;
    }

    public boolean debug() {
        return mDebug;
    }

    public boolean isContentPadding() {
        return mContentPadding;
    }

    public Drawable getProgressStyle() {
        return mProgressStyle;
    }

    public String webUrl() {
        return mWebUrl;
    }

    public WebViewClient webViewClient() {
        return mWebViewClient;
    }

    public OneChromeClient webChromeClient() {
        return mChromeClient;
    }

    public Class<? extends WebBrowserActivity> getActivity() {
        return mWebBrowserActivity == null
                ? WebBrowserActivity.class : mWebBrowserActivity;
    }

    public boolean isInWhitelist(String url) {
        if (mUrlInterface == null) {
            return false;
        }

        if (mUrlInterface.interceptWhiteList()) {
            return true;
        }

        try {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                URI uri = new URI(url);
                String myHost = uri.getHost();

                List<String> whiteList = mUrlInterface.createWhitelist();
                if (whiteList != null && !whiteList.isEmpty()) {
                    for (String whiteItem : whiteList) {
                        // Entries are compared by host only, so any path, query or port in a
                        // whitelist entry has no effect.
                        String whiteItemHost = Uri.parse(whiteItem).getHost();
                        boolean isInWhiteList = myHost.endsWith("." + whiteItemHost) ||
                                myHost.equals(whiteItemHost);
                        if (isInWhiteList) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns an empty string, not null, when no interface is configured; otherwise it returns
     * whatever the interface gives for url.
     */
    public String getCurrentUrl(String url) {
        if (mUrlInterface == null) {
            return "";
        }
        return mUrlInterface.getCurrentUrl(url);
    }

    public void setWebSettings(android.webkit.WebSettings webSettings) {
        if (mUrlInterface == null) {
            return;
        }
        mUrlInterface.setWebSettings(webSettings);
    }

    /**
     * Lets the interface supply a custom JS API for a DWebView. If there is no interface or it
     * returns null, a plain BaseJsApi bound to the same activity and view is built, so the result
     * is never null.
     */
    public BaseJsApi createJsApi(Activity context, DWebView webView) {
        BaseJsApi baseJsApi = null;

        if (mUrlInterface != null) {
            baseJsApi = mUrlInterface.createJsApi(context, webView);
        }

        return baseJsApi == null ? new BaseJsApi(context, webView) : baseJsApi;
    }

    /**
     * Same fallback as the DWebView overload, for views typed as DSBridgeLike.
     */
    public BaseJsApi createJsApi(Activity context, DSBridgeLike webView) {
        BaseJsApi baseJsApi = null;

        if (mUrlInterface != null) {
            baseJsApi = mUrlInterface.createJsApi(context, webView);
        }

        return baseJsApi == null ? new BaseJsApi(context, webView) : baseJsApi;
    }

    /**
     * Unlike the other overloads there is no default here: the result is null when no interface is
     * set or when it returns null, so callers must check.
     */
    public <T> BaseHostedJsApi<?> createJsApi(T webObject) {
        BaseHostedJsApi<?> hostedJsApi = null;

        if (mUrlInterface != null) {
            hostedJsApi = mUrlInterface.createJsApi(webObject);
        }

        return hostedJsApi;
    }

    /**
     * When unset, a new empty array is returned on each call, so callers can iterate without null
     * checks.
     */
    public String[] mySchemes() {
        return mMyScheme == null ? new String[]{} : mMyScheme;
    }

    public String[] systemSchemes() {
        return mSystemSchemes == null ? new String[]{} : mSystemSchemes;
    }

    public String[] thirdSchemes() {
        return mThirdSchemes == null ? new String[]{} : mThirdSchemes;
    }

    /**
     * Falls back to a one-element default list only when no filter was set; an empty array set
     * explicitly is kept as it is.
     */
    public String[] getAccessFilter() {
        return mAccessFilter == null ? new String[]{"onething"} : mAccessFilter;
    }

    /**
     * With no debug filter set, a two-entry default list is returned instead.
     */
    public String[] getDebugFilter() {
        return mDebugFilter == null ? new String[]{
                "Fiddler",
                "fiddler2"
        } : mDebugFilter;
    }

    /**
     * Concatenates the three scheme lists into a fresh array in a fixed order (own, then system,
     * then third) and keeps duplicates. For example, own {a}, system {tel, mailto} and third unset
     * give length 1+2+0 = 3 and the result {a, tel, mailto}.
     */
    public String[] supportSchemes() {
        String[] schemes = mySchemes();
        String[] systemSchemes = systemSchemes();
        String[] thirdSchemes = thirdSchemes();
        String[] all = new String[schemes.length + systemSchemes.length + thirdSchemes.length];
        int index = 0;
        for (String s : schemes) {
            all[index++] = s;
        }
        for (String s : systemSchemes) {
            all[index++] = s;
        }
        for (String s : thirdSchemes) {
            all[index++] = s;
        }
        return all;
    }

    /**
     * Hands a matched scheme url to the interface; with none set, the url is ignored.
     */
    public void onProcessScheme(Activity activity, String scheme, String url,
                                boolean intent) {
        if (mUrlInterface != null) {
            mUrlInterface.onProcessScheme(activity, scheme, url, intent);
        }
    }

    public boolean showCustomHttpError() {
        return mCustomHttpError;
    }

    /**
     * Forwarded only when a listener was set through the builder.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (null != mBrowserActivityListener) {
            mBrowserActivityListener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * Collects settings before init. Every setter returns the builder for chaining, and anything
     * left unset reaches the configuration as null or false.
     */
    public static class Builder {
        private boolean mDebug;
        private boolean mContentPadding = false;
        private Drawable mProgressStyle;
        private String[] mMyScheme;
        private String[] mSystemSchemes;
        private String[] mThirdSchemes;
        private String[] mAccessFilter;
        private String[] mDebugFilter;
        private String mWebUrl;
        private WebViewClient mWebViewClient;
        private OneChromeClient mChromeClient;
        private Class<? extends WebBrowserActivity> mWebBrowserActivity;
        private UrlInterface mUrlInterface;
        private boolean mCustomHttpError;
        private BrowserActivityListener mBrowserActivityListener;

        public Builder setBrowserActivityListener(BrowserActivityListener browserActivityListener) {
            mBrowserActivityListener = browserActivityListener;
            return this;
        }

        /**
         * Takes no argument, so debug can only be switched on; it stays off unless this is called.
         */
        public Builder setDebug() {
            this.mDebug = true;
            return this;
        }

        public Builder setContentPadding() {
            this.mContentPadding = true;
            return this;
        }

        public Builder setProgressStyle(Drawable progressStyle) {
            this.mProgressStyle = progressStyle;
            return this;
        }

        public Builder setMyScheme(String[] myScheme) {
            this.mMyScheme = myScheme;
            return this;
        }

        public Builder setSystemSchemes(String[] systemSchemes) {
            this.mSystemSchemes = systemSchemes;
            return this;
        }

        public Builder setThirdSchemes(String[] thirdSchemes) {
            this.mThirdSchemes = thirdSchemes;
            return this;
        }

        public Builder setAccessFilter(String[] accessFilter) {
            this.mAccessFilter = accessFilter;
            return this;
        }

        public Builder setDebugFilter(String[] debugFilter) {
            this.mDebugFilter = debugFilter;
            return this;
        }

        public Builder setWebUrl(String webUrl) {
            this.mWebUrl = webUrl;
            return this;
        }

        public Builder setChromeClient(OneChromeClient chromeClient) {
            this.mChromeClient = chromeClient;
            return this;
        }

        public Builder setWebViewClient(WebViewClient webViewClient) {
            this.mWebViewClient = webViewClient;
            return this;
        }

        public Builder setWebBrowserActivity(Class<? extends WebBrowserActivity> webBrowserActivity) {
            this.mWebBrowserActivity = webBrowserActivity;
            return this;
        }

        /**
         * Without an interface, whitelist checks fail, scheme handling and WebSettings hooks do
         * nothing, and JS API creation uses its defaults.
         */
        public Builder setInterface(UrlInterface UrlInterface) {
            this.mUrlInterface = UrlInterface;
            return this;
        }

        public Builder setCustomHttpError(boolean customHttpError) {
            this.mCustomHttpError = customHttpError;
            return this;
        }

    }

    /**
     * App-supplied policy consulted by WebviewConfig; each method is reached only when an
     * interface has been set.
     */
    public interface UrlInterface {

        /**
         * Returning true makes isInWhitelist accept every url without consulting createWhitelist.
         */
        boolean interceptWhiteList();

        /**
         * Entries are parsed as URLs and only their hosts are compared. A null or empty list means
         * no url is whitelisted unless interceptWhiteList returns true.
         */
        List<String> createWhitelist();

        String getCurrentUrl(String url);

        void setWebSettings(android.webkit.WebSettings webSettings);

        void onProcessScheme(Activity activity, String scheme, String url, boolean intent);

        /**
         * May return null so that WebviewConfig falls back to a plain BaseJsApi.
         */
        BaseJsApi createJsApi(Activity context, DWebView webView);

        BaseJsApi createJsApi(Activity context, DSBridgeLike webview);

        <T> BaseHostedJsApi<?> createJsApi(T webObject);

    }

}
