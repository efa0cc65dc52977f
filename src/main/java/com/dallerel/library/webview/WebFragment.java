/*
 * Hosts a DWebView in a fragment: it loads a URL taken from the arguments bundle and installs the
 * chrome and view clients from WebviewConfig, or the built-in ones below when the config supplies
 * none. The built-in clients route page events into onPageStart, onPageFinish and the error
 * handlers. These set the shared flags mReceivedError and mPageFinish, show or hide the error
 * stub, and attach or detach the JS bridge object depending on whether the URL is whitelisted.
 * After most events, onPageRefresh pushes the cached title for the current URL, with its query
 * stripped, to the activity's ToolbarConfigListener. URLs with configured or tel schemes are
 * diverted to activities by processScheme. Back presses first ask the page's JS onBackPressed
 * handler when one was detected, then fall back to WebView history and finally finish the
 * activity.
 */
package com.dallerel.library.webview;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Consumer;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import wendu.dsbridge.DWebView;

/**
 * Implements the bridge's registration listener so that hasRegistered can flag that the page
 * exposes its own back handler.
 */
public class WebFragment extends Fragment implements BaseJsApi.H5BackPressMethodRegisterLisenter {
    private static final String TAG = "WebFragment";
    /**
     * The same JS method name is probed with hasJavascriptMethod in detectHasBackHandler and
     * invoked with callHandler in onBackPressed.
     */
    private static final String WEB_BACK_NAME = "onBackPressed";
    /**
     * Used by selectImage when starting the picker and matched in onActivityResult to deliver the
     * pick to the pending file callback.
     */
    public static final int REQUEST_CODE_FILE_CHOOSER = 100;

    /**
     * Assigned only in onAttach when the context is an AppCompatActivity; while it is null
     * isSafe() returns false, so nearly every method below does nothing.
     */
    protected AppCompatActivity mActivity;
    private String mDefaultTitle;
    private DWebView mWebView;
    private BaseJsApi mJsApi;
    private String mUrl;
    private boolean mIsShowProgressBar;
    private View mErrorView;
    private ProgressBar mProgressBar;
    /**
     * Holds the single-Uri callback from the openFileChooser overloads; mFilePathCallback below
     * holds the array callback from onShowFileChooser. Each is cleared once onActivityResult
     * answers it.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mFilePathCallback;
    private ToolbarConfigListener mToolbarConfigListener;
    private HashMap<String, String> mTitleMap = new HashMap<>();

    /**
     * Set by the error handlers and by offline loads, and cleared at each onPageStart; it decides
     * whether titles become the loading_fail text and whether onPageFinish shows the error view.
     */
    private boolean mReceivedError;
    /**
     * False from onPageStart until onPageFinish or an offline load; the reload button and the
     * back-handler probe only act when it is true.
     */
    private boolean mPageFinish;
    /**
     * Becomes true via hasRegistered or the hasJavascriptMethod reply; detectHasBackHandler resets
     * it to false before each probe.
     */
    private AtomicBoolean mHasBackHandler = new AtomicBoolean(false);
    /**
     * A chrome client supplied by WebviewConfig replaces this one entirely, and the title,
     * progress, geolocation and file chooser handling below then never runs.
     */
    private WebChromeClient mWebChromeClient = WebviewConfig.getInstance().webChromeClient() != null ?
            WebviewConfig.getInstance().webChromeClient() : new OneChromeClient() {
        @Override
        public void onReceivedTitle(WebView webView, String title) {
            // The loading placeholder is not cached, because hideErrorView feeds it in here and it
            // would otherwise overwrite the page's real title.
            if (!TextUtils.equals(getString(R.string.loading), title)) {
                recordTitle(title);
            }
            // An empty or placeholder title shows the cached one instead, through onPageRefresh.
            if (TextUtils.isEmpty(title) || TextUtils.equals(getString(R.string.loading), title)) {
                onPageRefresh();
            } else {
                if (mReceivedError) {
                    title = TextUtils.isEmpty(title) || URLUtil.isValidUrl(title) ? getString(R.string.loading_fail) : title;
                } else {
                    title = URLUtil.isValidUrl(title) ? null : title;
                }
                setTitleText(title);
            }
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // The new WebView is only a catcher for the popup's first navigation: its client
            // either sends the URL to processScheme and steps back, or loads it into this
            // fragment's main WebView. It is never added to a layout here.
            WebView newWebView = new WebView(view.getContext());
            newWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (processScheme(url, true)) {
                        goBack();
                    } else {
                        loadUrl(url);
                    }
                    return true;
                }
            });

            // The popup is only delivered once the WebView is set on the transport and the message
            // is sent back to its target.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (mIsShowProgressBar) {
                // The bar stays visible until progress reaches exactly 100, and is then hidden.
                mProgressBar.setVisibility(newProgress != 100 ? View.VISIBLE : View.GONE);
                mProgressBar.setProgress(newProgress);
            } else {
                mProgressBar.setProgress(0);
                mProgressBar.setVisibility(View.GONE);
            }
            onPageRefresh();
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                                                       GeolocationPermissions.Callback callback) {
            // callback.invoke() 对指定的源当前网页允许Geolocation的API
            if (WebviewConfig.getInstance().isInWhitelist(origin)) {
                callback.invoke(origin, true, false);
            } else if (isSafe()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setMessage(origin + " wants to use your location.");
                builder.setPositiveButton("allow", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, true, false);
                    }
                });
                builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, false, false);
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.invoke(origin, false, false);
                    }
                });
                builder.create().show();
            } else {
                callback.invoke(origin, false, false);
            }
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // Returning true takes over the callback; it must later receive a value in
            // onActivityResult, and the accept types in fileChooserParams are ignored because the
            // picker always asks for images.
            mFilePathCallback = filePathCallback;
            selectImage();
            return true;
        }

        // These overloads are not part of the public WebChromeClient API. Each ends by storing the
        // single-Uri callback and opening the image picker, ignoring acceptType and capture.
        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            this.openFileChooser(valueCallback, "image/*");
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
            this.openFileChooser(valueCallback, acceptType, "");
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            mUploadMessage = valueCallback;
            selectImage();
        }

        public void oneOpenFileChooser(ValueCallback valueCallback, String acceptType) {
            this.openFileChooser(valueCallback, acceptType, "");
        }

        public void oneOpenFileChooser(ValueCallback<Uri> valueCallback,
                                       String acceptType, String capture) {
            mUploadMessage = valueCallback;
            selectImage();
        }
    };
    /**
     * As with the chrome client, a config-supplied WebViewClient replaces all of the handling
     * below.
     */
    private WebViewClient mWebViewClient = WebviewConfig.getInstance().webViewClient() != null ? WebviewConfig.getInstance().webViewClient() : new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Checks the fragment's initial URL mUrl, not the navigation target, and detaches the
            // bridge object that was registered without a namespace.
            if (!WebviewConfig.getInstance().isInWhitelist(mUrl)) {
                mWebView.removeJavascriptObject(null);
            }
            // 自定义Scheme
            if (processScheme(url, true)) {
                return true;
            }
            // A URL whose scheme is listed in supportSchemes but could not be handed to an
            // activity is still blocked from loading in the WebView.
            if (checkScheme(url)) {
                return true;
            }
            return super.shouldOverrideUrlLoading(webView, url);
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String s1) {
            // Failures on URLs whose scheme resolves to an activity are not shown as errors;
            // isStart false means nothing is launched here.
            if (!processScheme(s1, false)) {
                WebFragment.this.onReceivedError(errorCode, description, s1);
            }
            onPageRefresh();
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // In debug mode an HTTP error whose reason phrase contains any configured debug filter
            // substring is ignored apart from the title refresh.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && WebviewConfig.getInstance().debug()) {
                if (checkFilter(WebviewConfig.getInstance().getDebugFilter(), errorResponse.getReasonPhrase())) {
                    onPageRefresh();
                    return;
                }
            }
            WebFragment.this.onReceivedHttpError(request, errorResponse);
            onPageRefresh();
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            // For a scheme URL, processScheme starts the activity, and the WebView is hidden
            // instead of running the normal page-start steps.
            if (!processScheme(s, true)) {
                onPageStart(s);
            } else {
                webView.setVisibility(View.GONE);
            }
            onPageRefresh();
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            if (!processScheme(s, false)) {
                onPageFinish(s);
            }
            onPageRefresh();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Primary errors outside the four listed codes leave the detail empty before it is
            // formatted into the resource string.
            String message = "";
            switch (error.getPrimaryError()) {
                case SslError.SSL_UNTRUSTED:
                    message = "The certificate authority is not trusted.";
                    break;
                case SslError.SSL_EXPIRED:
                    message = "The certificate has expired.";
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = "The certificate Hostname mismatch.";
                    break;
                case SslError.SSL_NOTYETVALID:
                    message = "The certificate is not yet valid.";
                    break;
                default:
                    break;
            }
            message = getString(R.string.notification_error_ssl_cert_invalid, message);
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setMessage(message);
            builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {
                // "continue" lets the load proceed; "cancel" aborts it and routes into the
                // fragment's SSL error path to show the error view.
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.proceed();
                }
            });
            builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                    WebFragment.this.onReceivedSslError(handler, error);
                    onPageRefresh();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    };

    /**
     * Without arguments nothing is set, and parseArguments will throw NullPointerException in
     * onCreate.
     */
    public static WebFragment newInstance(Bundle args) {
        WebFragment fragment = new WebFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        parseArguments();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tp_fragment_web, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setUp must run first because loadUrl uses mWebView. The default title is then cached
        // under whatever URL getUrl() reports at this moment, which onPageRefresh reads back until
        // the page reports its own title.
        setUp(view);
        loadUrl();
        recordTitle(mDefaultTitle);
        onPageRefresh();
    }

    /**
     * Draws the whole content picture into an RGB_565 bitmap, two bytes per pixel with no alpha;
     * returns null when the picture has zero width or height, as before anything is rendered.
     */
    public Bitmap captureWebView() {
        Picture snapShot = mWebView.capturePicture();
        int width = snapShot.getWidth();
        int height = snapShot.getHeight();
        if (width > 0 && height > 0) {
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            snapShot.draw(new Canvas(bmp));
            return bmp;
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null checks are needed because mWebView exists only between setUp and onDestroy.
        if (mWebView != null) {
            mWebView.onResume();
        }
        if (mJsApi != null) {
            mJsApi.onWebResume();
        }
    }

    @Override
    public void onPause() {
        if (mWebView != null) {
            mWebView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AppCompatActivity) {
            mActivity = (AppCompatActivity) context;
        }
        if (context instanceof ToolbarConfigListener) {
            mToolbarConfigListener = (ToolbarConfigListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mToolbarConfigListener = null;
    }

    @Override
    public void onDestroy() {
        // The WebView is detached from its parent before destroy(), and the field is nulled so
        // later null checks skip it.
        if (mWebView != null) {
            ViewGroup parent = (ViewGroup) mWebView.getParent();
            if (parent != null) {
                parent.removeView(mWebView);
            }
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        // Only the image-picker request is answered here; the JS API is notified of every result
        // afterwards, whatever the request code.
        if (requestCode == REQUEST_CODE_FILE_CHOOSER && isSafe()) {
            if (mFilePathCallback != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // A cancelled pick arrives with a null intent; passing null still answers the
                // callback so the page's chooser is released.
                if (resultIntent == null) {
                    mFilePathCallback.onReceiveValue(null);
                } else {
                    mFilePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, resultIntent));
                }
                mFilePathCallback = null;
            } else {
                if (mUploadMessage != null) {
                    Uri result = resultIntent == null ? null : resultIntent.getData();
                    mUploadMessage.onReceiveValue(result);
                    mUploadMessage = null;
                } else {
                    // No callback was pending, so both slots are cleared.
                    mUploadMessage = null;
                    mFilePathCallback = null;
                }
            }
        }
        if (mJsApi != null) {
            mJsApi.onActivityResult(requestCode, resultCode, resultIntent);
        }
    }

    /**
     * Calls the named JS handler through the bridge and passes its asynchronous return value to
     * the consumer; nothing happens once the WebView is destroyed.
     */
    public <T> void callHandlerAsync(String handleName, Consumer<T> consumer) {
        if (mWebView != null) {
            mWebView.callHandler(handleName, consumer::accept);
        }
    }

    /**
     * Most methods gate on this, so calls made before the view exists or after the fragment leaves
     * its activity do nothing.
     */
    public boolean isSafe() {
        return !isRemoving() && getActivity() != null && !isDetached() && isAdded() && getView() != null && mActivity != null;
    }

    /**
     * When the page has a JS back handler, this returns true at once and the real decision comes
     * later: if the handler returns false or null, doNativeBackPress(true) goes back in history,
     * or finishes the activity when there is no history.
     */
    public boolean onBackPressed() {
        if (mHasBackHandler.get()) {
            callHandlerAsync(WEB_BACK_NAME, (Boolean result) -> {
                if (!isSafe()) {
                    return;
                }
                // the page did not consume the back press
                if (result == null || !result) {
                    doNativeBackPress(true);
                }
            });
            return true;
        }
        return doNativeBackPress(false);
    }

    /**
     * activityFinished asks for the activity to be finished when history gives no step back; with
     * false it only reports whether goBack succeeded.
     */
    private boolean doNativeBackPress(boolean activityFinished) {
        boolean result;
        if (isSafe()) {
            result = goBack();
        } else {
            result = false;
        }
        if (activityFinished && !result) {
            Activity activity = getActivity();
            if (activity != null && isSafe()) {
                activity.finish();
            }
        }
        return result;
    }

    /**
     * Resets the flag and queries asynchronously, so until the reply arrives back presses use the
     * native path; the query runs only after a page has finished.
     */
    private void detectHasBackHandler() {
        if (isSafe()) {
            mHasBackHandler.set(false);
            if (mWebView != null && mPageFinish) {
                mWebView.hasJavascriptMethod(WEB_BACK_NAME, value -> {
                    if (value != null) {
                        mHasBackHandler.set(value);
                    }
                });
            }
        }
    }

    protected void showLoadingDialog() {
        if (isSafe()) {

        }
    }

    protected void hideLoadingDialog() {
        if (isSafe()) {

        }
    }

    private void setTitleText(String title) {
        if (mToolbarConfigListener != null) {
            mToolbarConfigListener.setTitleText(title);
        }
    }

    /**
     * Writes only when the URL has no cached title yet or the new title is non-empty, so an empty
     * title never erases a cached one.
     */
    private void recordTitle(String title) {
        if (isSafe() && mWebView != null) {
            if (TextUtils.isEmpty(mTitleMap.get(getMainUrl(mWebView.getUrl()))) || !TextUtils.isEmpty(title)) {
                mTitleMap.put(getMainUrl(mWebView.getUrl()), title);
            }
        }
    }

    /**
     * Repeats the title rules of onReceivedTitle on the cached title, and returns without touching
     * the toolbar when no title is cached for the current URL.
     */
    private void onPageRefresh() {
        if (isSafe() && mActivity != null) {
            String webTitle = mTitleMap.get(getMainUrl(mWebView.getUrl()));
            if (TextUtils.isEmpty(webTitle)) {
                return;
            }
            if (mReceivedError) {
                webTitle = TextUtils.isEmpty(webTitle) || URLUtil.isValidUrl(webTitle) ? mActivity.getString(R.string.loading_fail) : webTitle;
            } else {
                webTitle = URLUtil.isValidUrl(webTitle) ? null : webTitle;
            }
            setTitleText(webTitle);
        }
    }

    /**
     * Reads "title", "url" and "showProgressBar" (default true). A missing url becomes the
     * config's webUrl in debug mode or an empty string otherwise, and is then mapped through
     * getCurrentUrl.
     */
    private void parseArguments() {
        Bundle args = getArguments();
        if (args != null) {
            mDefaultTitle = args.getString("title", null);
            String url = args.getString("url", null);
            mIsShowProgressBar = args.getBoolean("showProgressBar", true);
            if (url == null) {
                if (WebviewConfig.getInstance().debug()) {
                    url = WebviewConfig.getInstance().webUrl();
                } else {
                    url = "";
                }
            }
            mUrl = WebviewConfig.getInstance().getCurrentUrl(url);
        } else {
            // A fragment created without arguments fails here, during onCreate.
            throw new NullPointerException();
        }
    }

    private void setUp(@NonNull View view) {
        if (isSafe()) {
            DWebView.setWebContentsDebuggingEnabled(WebviewConfig.getInstance().debug());
            mProgressBar = (ProgressBar) view.findViewById(R.id.web_progress_bar);
            Drawable progressDrawable = WebviewConfig.getInstance().getProgressStyle();
            if (progressDrawable != null) {
                mProgressBar.setProgressDrawable(progressDrawable);
            }
            // mJsApi is created only when an activity is present, and onPageStart and onPageFinish
            // call it without a null check, so setUp must have created it before any page event.
            mWebView = (DWebView) view.findViewById(R.id.web_view);
            if (getActivity() != null) {
                mJsApi = WebviewConfig.getInstance().createJsApi((AppCompatActivity) getActivity(), mWebView);
            }
            // The bridge object is added here only for a whitelisted initial URL; onPageStart and
            // onPageFinish re-evaluate it for each page.
            if (WebviewConfig.getInstance().isInWhitelist(mUrl)) {
                mWebView.addJavascriptObject(mJsApi, null);
            }
            mWebView.setWebViewClient(mWebViewClient);
            mWebView.setWebChromeClient(mWebChromeClient);
            mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            mWebView.setDownloadListener(new DownloadListener() {
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                    downloadFile(mActivity, url, userAgent, contentDisposition, mimeType, contentLength);
                }
            });
            if (mActivity != null) {
                WebSettings webSettings = mWebView.getSettings();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // setMixedContentMode exists only from Lollipop on.
                    webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                }
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setSupportMultipleWindows(true);
                webSettings.setJavaScriptEnabled(true);
                webSettings.setDomStorageEnabled(true);
                webSettings.setDatabaseEnabled(true);
                webSettings.setUseWideViewPort(true);
                //路径
                webSettings.setAppCachePath(mActivity.getCacheDir().getPath());
                webSettings.setAllowFileAccess(true);
                webSettings.setAppCacheEnabled(true);
                webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setTextZoom(100);
                // The config's hook runs after all defaults above, so any setting it changes
                // overrides them.
                WebviewConfig.getInstance().setWebSettings(webSettings);
            }
        }
    }

    private void loadUrl() {
        if (isSafe()) {
            loadUrl(mUrl);
        }
    }

    private void loadUrl(String url) {
        if (isSafe()) {
            // Non-network URLs such as file: load regardless of connectivity. Offline, a network
            // URL is not loaded; the page is marked finished with an error so the error view's
            // reload button responds and the back-handler probe can run.
            if (URLUtil.isNetworkUrl(url)) {
                if (isNetworkAvailable()) {
                    mWebView.loadUrl(url);
                } else {
                    mReceivedError = true;
                    mPageFinish = true;
                    showErrorView(getString(R.string.web_net_error));
                    detectHasBackHandler();
                }
            } else {
                mWebView.loadUrl(url);
            }
        }
    }

    /**
     * Only a non-empty title replaces the default title, and mUrl stays the fragment's initial
     * URL.
     */
    public void loadNewUrl(String title, String url, boolean isShowProgress) {
        if (!TextUtils.isEmpty(title)) {
            mDefaultTitle = title;
        }
        mIsShowProgressBar = isShowProgress;
        loadUrl(url);
    }

    /**
     * Prefers the URL the WebView is showing. If it has none yet, such as after an offline first
     * load, it loads mUrl instead, because there is nothing to reload.
     */
    private void reload() {
        if (isSafe()) {
            String currentUrl = mWebView == null ? null : mWebView.getUrl();
            String url = TextUtils.isEmpty(currentUrl) ? mUrl : currentUrl;
            if (URLUtil.isNetworkUrl(url)) {
                if (isNetworkAvailable()) {
                    if (TextUtils.isEmpty(currentUrl)) {
                        loadUrl(url);
                    } else {
                        mWebView.reload();
                    }
                } else {
                    mReceivedError = true;
                    mPageFinish = true;
                    showErrorView(getString(R.string.web_net_error));
                    detectHasBackHandler();
                }
            } else if (TextUtils.isEmpty(currentUrl)) {
                loadUrl(url);
            } else {
                mWebView.reload();
            }
        }
    }

    /**
     * Case-insensitive membership test; a null array or null target gives false.
     */
    private boolean contain(String[] array, String targetValue) {
        boolean b = false;
        if (array != null && targetValue != null) {
            for (String s : array) {
                if (s.equalsIgnoreCase(targetValue)) {
                    b = true;
                    break;
                }
            }
        }
        return b;
    }

    /**
     * Returns true when the URL was, or with isStart true would be, handed to an activity. Schemes
     * in mySchemes are resolved only within this app's package, schemes in thirdSchemes are
     * resolved anywhere, and among systemSchemes only tel is dialled. URLs outside supportSchemes
     * are handled only when they start with the exact lowercase prefix "tel:".
     */
    private boolean processScheme(String url, boolean isStart) {
        if (!isSafe()) {
            return false;
        }
        boolean result = false;
        if (checkScheme(url)) {
            Uri uri = Uri.parse(url);
            if (uri == null) {
                return false;
            }
            if (contain(WebviewConfig.getInstance().mySchemes(), uri.getScheme()) || contain(WebviewConfig.getInstance().thirdSchemes(), uri.getScheme())) {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if (contain(WebviewConfig.getInstance().mySchemes(), uri.getScheme())) {
                    intent.setPackage(mActivity.getPackageName());
                }
                if (mActivity != null) {
                    ComponentName name = intent.resolveActivity(mActivity.getPackageManager());
                    if (name != null) {
                        result = true;
                        if (isStart) {
                            // NEW_TASK with RESET_TASK_IF_NEEDED starts the target in its own
                            // task; the config is told whether a handler was found in both cases.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            startActivity(intent);
                        }
                        WebviewConfig.getInstance().onProcessScheme(mActivity, url, uri.getScheme(), true);
                    } else {
                        WebviewConfig.getInstance().onProcessScheme(mActivity, url, uri.getScheme(), false);
                    }
                }
            } else if (contain(WebviewConfig.getInstance().systemSchemes(), uri.getScheme())) {
                if (isStart && "tel".equalsIgnoreCase(uri.getScheme())) {
                    result = openTelDial(uri);
                }
            }
        } else if (!TextUtils.isEmpty(url)) {
            if (isStart && url.startsWith("tel:")) {
                result = AndroidUtils.openTelDial(getContext(), Uri.parse(url));
            }
        }
        return result;
    }

    private boolean openTelDial(Uri uri) {
        String host = uri.getHost();
        if (host == null) {
            return AndroidUtils.openTelDial(getContext(), uri);
        } else {
            return AndroidUtils.openTelDial(getContext(), host);
        }
    }

    @Override
    public void hasRegistered() {
        if (mHasBackHandler != null) {
            mHasBackHandler.set(true);
        }
    }

    /**
     * Case-insensitive match of the URL's scheme against supportSchemes; this list gates both
     * processScheme and the blocking in shouldOverrideUrlLoading.
     */
    private boolean checkScheme(String url) {
        if (!isSafe()) {
            return false;
        }
        boolean result = false;
        String[] schemes = WebviewConfig.getInstance().supportSchemes();
        if (!TextUtils.isEmpty(url) && schemes != null) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                for (String scheme : schemes) {
                    if (scheme.equalsIgnoreCase(uri.getScheme())) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Plain substring match: a filter "Not Found" matches the reason phrase "Not Found".
     */
    private boolean checkFilter(String[] filters, String url) {
        if (!isSafe()) {
            return false;
        }
        if (!TextUtils.isEmpty(url) && filters != null) {
            for (String filter : filters) {
                if (url.contains(filter)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Steps back only inside WebView history and reports whether it did, which doNativeBackPress
     * uses to decide whether to finish.
     */
    private boolean goBack() {
        if (isSafe()) {
            if (canGoBack()) {
                mWebView.goBack();
                return true;
            }
        }
        return false;
    }

    public boolean canGoBack() {
        return isSafe() && mWebView != null && mWebView.canGoBack();
    }

    private void onReceivedSslError(SslErrorHandler errorHandler, SslError error) {
        if (isSafe()) {
            mReceivedError = true;
            hideLoadingDialog();
            showErrorView(error.toString());
        }
    }

    /**
     * Clears both flags for the new page, so an earlier error does not carry over, then
     * re-evaluates the bridge against the starting URL.
     */
    private void onPageStart(String url) {
        if (isSafe()) {
            mPageFinish = false;
            mReceivedError = false;
            if (WebviewConfig.getInstance().isInWhitelist(url)) {
                mWebView.addJavascriptObject(mJsApi, null);
            } else {
                mWebView.removeJavascriptObject(null);
            }
            showLoadingDialog();
            // With mPageFinish now false, this hides both the error view and the WebView while an
            // error view was showing; onPageFinish later makes the WebView visible again.
            hideErrorView();
            mJsApi.onPageStart();
        }
    }

    /**
     * Re-applies the whitelist to the final URL, which may differ from the start URL after
     * redirects, and re-checks connectivity before deciding on the error view.
     */
    private void onPageFinish(String url) {
        if (isSafe()) {
            mPageFinish = true;
            if (WebviewConfig.getInstance().isInWhitelist(url)) {
                mWebView.addJavascriptObject(mJsApi, null);
            } else {
                mWebView.removeJavascriptObject(null);
            }
            if (!mReceivedError) {
                mReceivedError = URLUtil.isNetworkUrl(url) && !isNetworkAvailable();
            }
            hideLoadingDialog();
            if (mReceivedError) {
                showErrorView(getString(R.string.web_net_error));
            } else {
                hideErrorView();
            }
            // Runs after mPageFinish is set, because the back-handler probe is skipped while a
            // page is unfinished.
            detectHasBackHandler();
            mJsApi.onPageFinish();
        }
    }

    private void onReceivedError(int errorCode, String description, String failingUrl) {
        if (isSafe()) {
            mReceivedError = true;
            hideLoadingDialog();
            showErrorView(description);
        }
    }

    /**
     * Only an error for the main document, with the same host and path as the current URL, keeps
     * the error flag; a failing subresource such as an image on another path resets it to false.
     * Before Lollipop the flag simply stays set.
     */
    private void onReceivedHttpError(WebResourceRequest request, WebResourceResponse errorResponse) {
        if (isSafe()) {
            mReceivedError = true;
            hideLoadingDialog();
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Uri webUrl = Uri.parse(mWebView.getUrl());
                    Uri requestUrl = request.getUrl();
                    if (TextUtils.equals(webUrl.getHost(), requestUrl.getHost())
                            && TextUtils.equals(webUrl.getPath(), requestUrl.getPath())) {
                        if (WebviewConfig.getInstance().showCustomHttpError()) {
                            // Formats the status as code and reason, for example "404 Not Found",
                            // using the default locale.
                            String status = String.format(Locale.getDefault(), "%d %s", errorResponse.getStatusCode(), errorResponse.getReasonPhrase());
                            showErrorView(status);
                        }
                    } else {
                        mReceivedError = false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The stub is looked up in the activity's view hierarchy and inflated once, then reused. Its
     * reload button acts only when mPageFinish is true, so clicks during a load are ignored.
     */
    private void showErrorView(String description) {
        if (isSafe() && mActivity != null) {
            final ViewStub webError = mActivity.findViewById(R.id.web_error);
            if (mErrorView == null && webError != null) {
                mErrorView = webError.inflate();
            }
            if (mErrorView != null) {
                mErrorView.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.GONE);
                TextView textView = (TextView) mErrorView.findViewById(R.id.description_text_view);
                textView.setText(description);
                mErrorView.findViewById(R.id.reload_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mPageFinish) {
                            reload();
                        }
                    }
                });
            }
        }
    }

    private void hideErrorView() {
        if (isSafe() && mActivity != null) {
            // While a failed page is retried, both views stay hidden and the loading placeholder
            // goes to the title logic; in every other case the WebView is shown.
            if (mErrorView != null && mErrorView.getVisibility() != View.GONE && !mPageFinish) {
                mErrorView.setVisibility(View.GONE);
                mWebView.setVisibility(View.GONE);
                mWebChromeClient.onReceivedTitle(mWebView, mActivity.getString(R.string.loading));
            } else {
                mWebView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Always asks for images from the external media store, whatever the page requested; nothing
     * starts if no app can handle the pick.
     */
    private void selectImage() {
        if (isSafe() && mActivity != null) {
            PackageManager packageManager = mActivity.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            if (intent.resolveActivity(packageManager) != null) {
                startActivityForResult(intent, REQUEST_CODE_FILE_CHOOSER);
            }
        }
    }

    private void downloadFile(AppCompatActivity activity, String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        if (activity != null) {
            // The name is guessed from the URL, the Content-Disposition header and the MIME type,
            // and the file goes to the public Downloads directory with a notification on
            // completion.
            String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
            try {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setDestinationUri(Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName)));
                DownloadManager manager = (DownloadManager) activity.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
                if (manager != null) {
                    manager.enqueue(request);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private String getMainUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        } else {
            int firstIndexOf = url.indexOf("?");
            return firstIndexOf > 0 ? url.substring(0, firstIndexOf) : url;
        }
    }

    /**
     * Returns false when there is no activity or no active network; otherwise it returns the
     * active network's availability.
     */
    public boolean isNetworkAvailable() {
        if (mActivity != null) {
            ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null) {
                return info.isAvailable();
            }
        }
        return false;
    }
}
