/*
 * Wraps an inner WebView in a custom view that adds an error overlay, JavaScript bridges and local
 * asset serving. Construction inflates a layout with an error blank view and the WebView, tunes
 * the WebView's settings and cookies, and installs wrapper clients. The wrappers delegate to
 * whatever clients callers set, but first handle app links, asset interception and main-frame
 * errors. Error state is tracked in a flag and shown on the overlay; hiding is delayed through a
 * Handler so that a quick failure cancels a pending hide. destroy() detaches the bridge and parks
 * the WebView, which is destroyed either on detach from the window or 500 ms later.
 */
package com.dallerel.android.core.games.webview.custom;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import com.dallerel.android.core.GameCoreModule;
import com.dallerel.android.core.games.downloader.GameAssetsManager;
import com.dallerel.android.core.games.webview.GameBrowserUtil;
import com.dallerel.android.core.webview.CustomDSBridge;
import com.dallerel.android.xlbasic.XLAuthClientManager;
import com.dallerel.library.webview.R;
import com.tencent.bugly.crashreport.CrashReport;
import com.xl.basic.coreutils.log.XLLog;
import com.xl.basic.coreutils.net.NetworkHelper;
import com.xl.basic.web.webview.core.WebViewCompat;
import com.xl.basic.web.webview.core.WebViewEx;
import com.xl.basic.web.webview.core.XLWebChromeClient;
import com.xl.basic.web.webview.core.XLWebViewClient;
import com.xl.basic.xlui.widget.ErrorBlankView;
import com.xl.basic.xlui.widget.toast.XLToast;

import java.net.URISyntaxException;

public class CustomWebView extends WebViewCompat {
    private static final String TAG = "CustomWebView";

    /**
     * Message code for the delayed hide of the error view. It is the only code the handler acts
     * on.
     */
    private static final int WHAT_HIDE_ERROR = 2;

    private ErrorBlankView mErrorView;
    /**
     * Set when a main-frame load fails. It is cleared when a page starts and when a non-javascript
     * URL is loaded, and onPageFinished reads it to choose between showing and hiding the error
     * view.
     */
    private boolean mErrorOccurred = false;
    private boolean mScriptCrashReport = false;
    /**
     * Holds the inner WebView between destroy() and its actual release in removeWebView, which
     * runs on detach or from the delayed runnable, whichever comes first.
     */
    private WebView mDestroyedWebView;

    protected TPGameWebViewJsBridge mJsBridge;
    /**
     * Returns true for every message, so none falls through to another handler; only
     * WHAT_HIDE_ERROR does any work.
     */
    private Handler.Callback mHandlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == WHAT_HIDE_ERROR) {
                hideErrorViewImpl();
            }
            return true;
        }
    };
    /**
     * Created during field initialisation, which runs after the super constructor and before
     * initView. With no Looper argument it binds to the looper of the constructing thread.
     */
    private Handler mHandler = new Handler(mHandlerCallback);

    /**
     * Each constructor relies on field initialisers having already built the handler and wrapper
     * clients before initView installs them.
     */
    public CustomWebView(Context context) {
        super(context);
        initView(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * 是否支持js上报崩溃
     * @return
     */
    public boolean isScriptCrashReport() {
        return mScriptCrashReport;
    }

    /**
     * 开启js崩溃上报
     * @param scriptCrashReport
     */
    public void setScriptCrashReport(boolean scriptCrashReport) {
        this.mScriptCrashReport = scriptCrashReport;
    }

    public TPGameWebViewJsBridge getJsBridge() {
        return mJsBridge;
    }

    /**
     * Returns null before the bridge exists or after destroy() has cleared it.
     */
    public CustomDSBridge getDSBridge() {
        if (null == mJsBridge) {
            return null;
        }
        return mJsBridge.getDSBridge();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public WebViewClient getWebViewClient() {
        // Returns the caller's delegate held inside the wrapper, not the wrapper that is actually
        // installed.
        return mWebViewClient.getWebViewClient();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setWebViewClient(WebViewClient client) {
        // Stores the caller's client as the delegate, then hands the wrapper to the superclass, so
        // URL routing, asset interception and error tracking stay in force.
        mWebViewClient.setWebViewClient(client);
        super.setWebViewClient(mWebViewClient);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public WebChromeClient getWebChromeClient() {
        return mWebChromeClient.getWebChromeClient();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setWebChromeClient(WebChromeClient client) {
        // Uses whichever chrome wrapper is current, which setSupportFullScreenVideo may have
        // swapped.
        mWebChromeClient.setWebChromeClient(client);
        super.setWebChromeClient(mWebChromeClient);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releases a WebView parked by destroy() as soon as the view leaves the window, rather
        // than waiting for the delayed runnable.
        removeWebView();

        super.onDetachedFromWindow();
    }

    /**
     * Destroys the parked WebView and then takes it out of its parent. Any Throwable is swallowed
     * so the field is still cleared, which makes repeated calls no-ops.
     */
    private void removeWebView() {
        if (mDestroyedWebView != null) {
            try {
                XLLog.w(TAG, "Destroy WebView; " + mDestroyedWebView);
                mDestroyedWebView.destroy();

                ViewParent parent = mDestroyedWebView.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(mDestroyedWebView);
                }
            } catch (Throwable t) {
                // ignore
            }

            mDestroyedWebView = null;
        }
    }

    private void initView(Context context) {
        // With attachToRoot set to true, inflate returns this view, so the lookups below search
        // the inflated children.
        View inflatedLayout = LayoutInflater.from(context).inflate(
                com.dallerel.android.core.R.layout.layout_tp_custom_webview, this, true);

        mErrorView = inflatedLayout.findViewById(com.dallerel.android.core.R.id.error_blank_layout);

        mWebView = inflatedLayout.findViewById(com.dallerel.android.core.R.id.custom_webview);

        initWebView(mWebView);
    }

    private void initWebView(WebView webView) {
        // Debugging is first forced off and then turned on if the app is debuggable or the host
        // environment asks for it. The setting is process-wide, so it also affects other WebViews.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(false);
            if (0 != (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        if (GameCoreModule.getInstance().getAppHostEnv().isWebContentsDebuggingEnabled()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // In the layout editor preview, setup stops here, before cookies, settings and bridges.
        if (isInEditMode()) {
            return;
        }
        // this is for 5.x and above cookie bridge
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookies are a per-WebView setting from Lollipop on; the global accept
            // flag below covers all versions.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        CookieManager.getInstance().setAcceptCookie(true);

        WebSettings settings = webView.getSettings();
        // The default user agent is reworked by appendUserAgent before any page loads.
        settings.setUserAgentString(appendUserAgent(settings.getUserAgentString()));
        settings.setJavaScriptEnabled(true);

        // this is for h5 local storage
        settings.setDomStorageEnabled(true);

        settings.setDatabaseEnabled(true);

        // allow to access data
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);

        settings.setAllowContentAccess(true);
        // Web SQL databases go under an app-private directory named "database".
        settings.setDatabasePath(getContext().getApplicationContext()
                .getDir("database", Context.MODE_PRIVATE).getPath());
        settings.setLoadWithOverviewMode(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setBlockNetworkImage(false);
        // set up H5 app cache
        settings.setAppCacheEnabled(true);
        // The application cache is kept in the app's cache directory.
        settings.setAppCachePath(
                getContext().getApplicationContext().getCacheDir().getPath());

        settings.setDefaultTextEncodingName("UTF-8");
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setTextSize(WebSettings.TextSize.NORMAL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets media start without a tap, for example autoplaying game audio.
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some HTTP subresources.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        webView.getSettings().setUseWideViewPort(true);

        // set web view client and chrome client
        webView.setWebChromeClient(mWebChromeClient);
        webView.setWebViewClient(mWebViewClient);

        // register javascript native methods
        onRegisterJavascriptInterface(webView);

        // set download listener
        webView.setDownloadListener(mDownloadListener);

        XLLog.w(TAG, "Create WebView; " + webView);
    }

    /**
     * Registers three interfaces: the current bridge, the bridge under its old name, and a
     * CustomDSBridge. The DS bridge is stored on the bridge first because its interface and name
     * are read back through getDSBridge.
     */
    protected void onRegisterJavascriptInterface(WebView webView) {
        // add java object(for javascript interface use)
        mJsBridge = new TPGameWebViewJsBridge(getContext(), this);
        mJsBridge.setRequestClient(XLAuthClientManager.getInstance().getClient());
        webView.addJavascriptInterface(mJsBridge.getJavascriptInterface(), mJsBridge.getJavascriptInterfaceName());
        webView.addJavascriptInterface(mJsBridge.getJavascriptInterfaceOld(), mJsBridge.getJavascriptInterfaceNameOld());
        mJsBridge.setDSBridge(new CustomDSBridge(webView));
        webView.addJavascriptInterface(mJsBridge.getDSBridge().getJavascriptInterface(), mJsBridge.getDSBridge().getJavascriptInterfaceName());
    }

    /**
     * Removes only the interface registered under the old name; the other two stay.
     */
    public void removeOldJavascript() {
        if (mJsBridge != null && mWebView != null) {
            mWebView.removeJavascriptInterface(mJsBridge.getJavascriptInterfaceNameOld());
        }
    }

    /**
     * Default chrome wrapper; on each progress update it re-arms the JavaScript crash monitor when
     * that is enabled.
     */
    private XLWebChromeClient mWebChromeClient = new XLWebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            setJavascriptCrashMonitor(view);
        }

    };

    private XLWebViewClient mWebViewClient = new XLWebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Both overloads run the same app-link check first. Returning true stops the WebView
            // from loading the URL.
            if (shouldOverrideUrlLoadingBySelf(view, request.getUrl().toString())) {
                return true;
            }

            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (shouldOverrideUrlLoadingBySelf(view, url)) {
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

        private boolean shouldOverrideUrlLoadingBySelf(WebView view, String url) {
            if (shouldOverrideUrlLoadingByApp(view, url)) {
                return true;
            }

            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Each new page resets the loaded and error flags, then schedules a hide; an error
            // during this load will cancel that hide.
            setPageLoaded(false);
            mErrorOccurred = false;
            super.onPageStarted(view, url, favicon);
            XLLog.d(TAG, "onPageStarted--url=" + url);
            hideErrorView();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            XLLog.d(TAG, "onPageFinished--url=" + url);
            setPageLoaded(true);
            // The error view shows when the device is offline, when the URL is the data URL the
            // WebView reports for its own error page, or when a main-frame error was flagged
            // during this load. Otherwise a hide is scheduled.
            if (!NetworkHelper.isNetworkAvailable(getContext()) ||
                    "data:text/html,chromewebdata".equalsIgnoreCase(url) ||
                    mErrorOccurred) {
                showErrorView();
            } else {
                hideErrorView();
            }

            super.onPageFinished(view, url);
            // Runs after super so that queued scripts execute once the page is marked loaded.
            executeScriptCommands();
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            WebResourceResponse webResourceResponse = null;
            // Only before Lollipop does this string overload ask the asset manager. On newer
            // versions the request overload below has already asked, and the check prevents a
            // second lookup.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                webResourceResponse = GameAssetsManager.getInstance()
                                                       .shouldInterceptRequest(Uri.parse(url));
            }
            if (webResourceResponse != null) {
                return webResourceResponse;
            }
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // A non-null response from the asset manager is served in place of a network load.
            WebResourceResponse webResourceResponse = GameAssetsManager.getInstance().shouldInterceptRequest(request);
            if (webResourceResponse != null) {
                return webResourceResponse;
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The legacy callback flags an error for any failure, blanks the page body if it was
            // loaded, and shows the error view at once.
            mErrorOccurred = true;
            super.onReceivedError(view, errorCode, description, failingUrl);
            XLLog.d(TAG, "onReceivedError--(" + errorCode + ") url=" + failingUrl);
            clearHtmlContent();
            showErrorView();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only main-frame failures set the flag, so a broken image or script does not bring up
            // the error view; onPageFinished shows it later.
            if (request.isForMainFrame()) {
                mErrorOccurred = true;
            }

            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
            // Primary error codes not listed below leave the detail empty in the message.
            String errorDetail = "";
            switch (error.getPrimaryError()) {
                case SslError.SSL_NOTYETVALID:
                    errorDetail = "The certificate is not yet valid.";
                    break;
                case SslError.SSL_EXPIRED:
                    errorDetail = "The certificate has expired.";
                    break;
                case SslError.SSL_IDMISMATCH:
                    errorDetail = "The certificate Hostname mismatch.";
                    break;
                case SslError.SSL_UNTRUSTED:
                    errorDetail = "The certificate authority is not trusted.";
                    break;
            }

            // The detail is formatted into a localized string, and the user picks continue, which
            // proceeds, or cancel, which cancels.
            String errorMessage = view.getContext().getString(R.string.notification_error_ssl_cert_invalid, errorDetail);
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());

            builder.setMessage(errorMessage);
            builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.proceed();
                }
            });
            builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }

        /**
         * open appLinks in other Activity
         *
         * @param webView
         * @param url
         * @return true means open url manually(not by webView automatically)
         */
        private boolean shouldOverrideUrlLoadingByApp(WebView webView, String url) {
           // Lower-casing is used only for the scheme test; the original URL is what gets parsed
           // below.
           final String lowerCaseUrl = url.toLowerCase();
            if (lowerCaseUrl.startsWith("http://") ||
                    lowerCaseUrl.startsWith("https://") ||
                    lowerCaseUrl.startsWith("ftp://") ||
                    lowerCaseUrl.startsWith("file://")) {
                // let the WebView load these itself
                return false;
            }
            // handle app link open
            try {
                // From API 22 on, android-app URIs are accepted as well as intent URIs.
                final int uriFlag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 ? Intent.URI_INTENT_SCHEME |
                        Intent.URI_ANDROID_APP_SCHEME : Intent.URI_INTENT_SCHEME;
                final Intent appLinkIntent = Intent.parseUri(url, uriFlag);
                // Clearing the component and selector means the system resolves the target from
                // the rest of the intent rather than from a component named in the page's URL.
                appLinkIntent.setComponent(null);
                appLinkIntent.setSelector(null);
                getContext().startActivity(appLinkIntent);
                return true;
            } catch (URISyntaxException e) {
                XLLog.e(TAG, "URISyntaxException: " + e.getLocalizedMessage());
            } catch (ActivityNotFoundException e) {
                XLLog.e(TAG, "ActivityNotFoundException: " + e.getLocalizedMessage());
                return true;
            }
            return false;
        }
    };

    /**
     * Downloads are only logged; nothing is fetched.
     */
    private DownloadListener mDownloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            XLLog.d(TAG, "downloadUrl: " + url);
        }
    };

    /**
     * Retry action for the error view. When offline it shows a toast and stops; otherwise it
     * blanks the page body and reloads.
     */
    private View.OnClickListener mErrorRefreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!NetworkHelper.isNetworkAvailable(getContext())) {
                XLToast.showNoNetworkToast(getContext());
                return;
            }

            // reload the page
            clearHtmlContent();
            reload();
        }
    };

    public static String appendUserAgent(String originUserAgent) {
        // Strips the "Version/4.0" token and appends the built game tag after a space. For
        // example, "A Version/4.0 B" becomes "A  B " followed by the tag, keeping the double space
        // left behind.
        originUserAgent = originUserAgent.replace("Version/4.0", "");

        return originUserAgent + " " + GameBrowserUtil.buildUAFor("custom").build().toString().trim();
    }

    public void showErrorView() {
        if (mErrorView == null) {
            return;
        }

        // Consumes taps on the error view itself so they do nothing.
        mErrorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // just intercept onClick and ignore
            }
        });

        mErrorView.setBackgroundResource(com.dallerel.android.core.R.drawable.tp_content_dark_bg);

        // Cancels a pending delayed hide so it cannot remove the error just shown. For example,
        // onPageStarted schedules a hide for 500 ms later; an error 100 ms in shows the view and
        // removes that message.
        if (mHandler.hasMessages(WHAT_HIDE_ERROR)) {
            mHandler.removeMessages(WHAT_HIDE_ERROR);
        }

        // Offline gets network-error content; online gets the generic cannot-open content. Both
        // variants wire up the same retry listener.
        if (!NetworkHelper.isNetworkAvailable(getContext())) {
            mErrorView.setVisibility(VISIBLE);
            mErrorView.setDarkMode(true);
            mErrorView.setErrorContentInvalidNetwork();
            mErrorView.setActionButtonVisibility(VISIBLE);
            mErrorView.setActionButtonListener(mErrorRefreshClickListener);
        } else {
            mErrorView.setBlankViewType(1);
            mErrorView.setErrorContent(com.dallerel.android.core.R.drawable.commonui_blank_ic_nocontent,
                    com.dallerel.android.core.R.string.tp_browser_page_error_cannot_open, 0);
            mErrorView.setVisibility(VISIBLE);
            mErrorView.setActionButtonListener(mErrorRefreshClickListener);
            mErrorView.setDarkMode(true);
        }
    }

    public void hideErrorView() {
        if (mHandler.hasMessages(WHAT_HIDE_ERROR)) {
            mHandler.removeMessages(WHAT_HIDE_ERROR);
        }

        // Hiding waits 500 ms. Repeated calls restart the wait, and showErrorView within the
        // window cancels it.
        mHandler.sendEmptyMessageDelayed(WHAT_HIDE_ERROR, 500);
    }

    private void hideErrorViewImpl() {
        if (mErrorView == null) {
            return;
        }

        // Only a visible error view is hidden.
        if (mErrorView.getVisibility() != View.VISIBLE) {
            return;
        }

        mErrorView.setVisibility(View.GONE);
    }

    @Override
    public void destroy() {
        // The bridge is destroyed and cleared first, so getJsBridge and getDSBridge return null
        // afterwards.
        if (null != mJsBridge) {
            mJsBridge.destroy();
            mJsBridge = null;
        }

        if (mWebView != null) {
            // Stop loading now and destroy the WebView later.
            mWebView.stopLoading();
            // Parks the WebView for later release and nulls mWebView, so methods that check
            // mWebView skip it from now on.
            mDestroyedWebView = mWebView;

            // Interfaces are removed by these fixed names before the WebView is parked.
            mWebView.removeJavascriptInterface(TPGameWebViewJsBridge.INTERFACE_NAME_XLGAMEJSBRIDGE);
            mWebView.removeJavascriptInterface("XLJSWebViewBridge");

            mWebView = null;

            // Delayed destroy, unless already released on detach
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                            !isAttachedToWindow()) {
                        return;
                    }

                    removeWebView();
                }
            }, 500);
        }

        super.destroy();
    }

    public void setOnScrollChangedListener(WebViewEx.OnScrollChangedListener listener) {
        // The instanceof test is also false when mWebView is null after destroy().
        if (mWebView instanceof WebViewEx) {
            ((WebViewEx) mWebView).setOnScrollChangedListener(listener);
        }
    }

    public void requestFocusEx() {
        if (mWebView != null) {
            mWebView.requestFocus();
        }
    }

    /**
     * Execute back operation in WebView
     * @return true, if it is back to previous WebPage
     */
    public boolean onBackPressed() {
        // Steps back in history when possible; false tells the caller to handle the back press.
        if (mWebView != null && mWebView.canGoBack()) {
            // last page
            mWebView.goBack();
            return true;
        }

        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void loadUrl(String url) {
        // javascript: URLs pass straight through without touching the error state. Any other URL
        // clears the error flag and schedules a hide, and Android asset URLs are rewritten by
        // GameAssetsManager before loading.
        if (url.startsWith("javascript:")) {
            super.loadUrl(url);
        } else {
            this.mErrorOccurred = false;
            hideErrorView();
            if (url.startsWith("file:///android_asset/")) {
                final Uri uri = Uri.parse(url);
                url = GameAssetsManager.getInstance().transformAssetUri(uri).toString();
            }
            super.loadUrl(url);
        }
    }

    public void refresh() {
        if (mWebView != null) {
            mWebView.reload();
        }
    }

    /**
     * Does nothing unless crash reporting is enabled. It is called on every progress change, and
     * exceptions are printed and ignored.
     */
    private void setJavascriptCrashMonitor(WebView view) {
        if (!isScriptCrashReport()) {
            return;
        }
        try {
            CrashReport.setJavascriptMonitor(view, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blanks the body only once the page has been marked loaded; before that the script would have
     * no document to clear.
     */
    private void clearHtmlContent() {
        if (isPageLoaded()) {
            evaluateJavascript("document.body.innerHTML=\"\";", null);
        }
    }

    public boolean isSupportFullScreenVideo() {
        return mWebChromeClient instanceof CustomWebChromeClientFullScreenVideo;
    }

    /**
     * Swaps between the plain and full-screen chrome wrappers, copying the caller's delegate
     * across and reinstalling the new wrapper on the inner WebView. Nothing happens after
     * destroy() or when the requested mode is already active.
     */
    public void setSupportFullScreenVideo(boolean supportFullScreenVideo) {
        if (null == mWebView) {
            return;
        }

        if (supportFullScreenVideo) {
            if (!(mWebChromeClient instanceof CustomWebChromeClientFullScreenVideo)) {
                CustomWebChromeClientFullScreenVideo fullScreenVideoClient = new CustomWebChromeClientFullScreenVideo();

                fullScreenVideoClient.setWebChromeClient(mWebChromeClient.getWebChromeClient());
                mWebChromeClient = fullScreenVideoClient;
                mWebView.setWebChromeClient(mWebChromeClient);
            }
        } else {
            if (mWebChromeClient instanceof CustomWebChromeClientFullScreenVideo) {
                XLWebChromeClient wbcClient = new XLWebChromeClient();

                wbcClient.setWebChromeClient(mWebChromeClient.getWebChromeClient());
                mWebChromeClient = wbcClient;
                mWebView.setWebChromeClient(mWebChromeClient);
            }
        }
    }

    /**
     * Chrome wrapper used while full-screen video support is on. It repeats the crash-monitor hook
     * from the default wrapper so that behaviour survives the swap.
     */
    private class CustomWebChromeClientFullScreenVideo extends XLWebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            setJavascriptCrashMonitor(view);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            if (mWebChromeClient != null) {
                mWebChromeClient.onShowCustomView(view, callback);
            } else {
                super.onShowCustomView(view, callback);
            }
        }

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
}
