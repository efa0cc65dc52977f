/*
 * A FrameLayout that holds one android WebView in mWebView and forwards most WebView calls to it,
 * returning null, false, 0 or an empty array when no WebView has been set. A subclass or caller
 * supplies the inner view through setWebView. Scripts sent through the callback overloads of
 * evaluateJavascript wait in mScriptCommands until isPageLoaded is true, and executeScriptCommands
 * replays them. onPause and onResume record whether the view is shown. When the page has
 * registered a callback name through registerVisibleChangeJsListener, they also run a script that
 * tells the page its visibility.
 */
package com.xl.basic.web.webview.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.print.PrintDocumentAdapter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewDebug;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebMessage;
import android.webkit.WebMessagePort;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.annotation.RequiresApi;

import com.xl.basic.coreutils.log.XLLog;
import com.xl.basic.web.jsbridge.JsCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WebViewCompat extends FrameLayout {

    private static final String TAG = WebViewCompat.class.getSimpleName();
    /**
     * The wrapped view, null until setWebView is called; each forwarding method checks it for null
     * before use.
     */
    protected WebView mWebView;
    //webview载入主页是否完成
    private boolean mPageLoaded = false;

    /**
     * Scripts and result callbacks held back while the page is not loaded, kept in call order.
     * evaluateJavascript appends to it and executeScriptCommands empties it.
     */
    private List<ScriptCmd> mScriptCommands = new ArrayList<>();
    /**
     * Builds the visibility script from the function name the page registered; while null, no
     * visibility script is sent.
     */
    private JsCallback mVisibleChangeJsCallback;
    //在界面是否显示，方便web获取当前的显示状态
    private boolean mVisibleFlag = false;

    public WebViewCompat(Context context) {
        super(context);
    }

    public WebViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public WebViewCompat(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public final WebView getWebView() {
        return mWebView;
    }

    /**
     * Only stores the reference. It neither adds the view as a child nor runs queued scripts, and
     * it leaves the page-loaded flag as it was.
     */
    protected final void setWebView(WebView webView) {
        mWebView = webView;
    }

    public boolean isPageLoaded() {
        return mPageLoaded;
    }

    /**
     * Setting true does not run the queued scripts by itself; executeScriptCommands must be called
     * after it. While the flag is false, callback-style evaluateJavascript calls are queued.
     */
    public void setPageLoaded(boolean pageLoaded) {
        mPageLoaded = pageLoaded;
    }

    /**
     * Removes the inner view from this layout before destroying it. The field keeps its reference
     * after this call.
     */
    public void destroy() {
        if (mWebView != null) {
            removeView(mWebView);
            mWebView.removeAllViews();
            mWebView.destroy();
        }
    }

    public void setNetworkAvailable(boolean networkUp) {
        if (mWebView != null) {
            mWebView.setNetworkAvailable(networkUp);
        }
    }

    public WebBackForwardList saveState(Bundle outState) {
        if (mWebView != null) {
            return mWebView.saveState(outState);
        }
        return null;
    }


    public WebBackForwardList restoreState(Bundle inState) {
        if (mWebView != null) {
            return mWebView.restoreState(inState);
        }
        return null;
    }

    /**
     * Unlike the one-argument overload, this passes the URL and headers straight through without
     * checking for empty input or javascript: URLs.
     */
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        if (mWebView != null) {
            mWebView.loadUrl(url, additionalHttpHeaders);
        }
    }

    /**
     * Empty or null URLs and a missing WebView are ignored. On KitKat and later a javascript: URL
     * loses its prefix and runs through evaluateJavascript without a result callback; for example
     * "javascript:foo()" runs "foo()", and a bare "javascript:" does nothing. Older versions and
     * ordinary URLs go to WebView.loadUrl. None of these paths use the page-loaded queue.
     */
    public void loadUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (mWebView == null) {
            return;
        }
        if (url.startsWith("javascript:")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                url = url.substring("javascript:".length());
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                //将版本大于4.4的javascript: 直接转evaluateJavascript 执行
                mWebView.evaluateJavascript(url, null);
            } else {
                // A NullPointerException thrown from WebView.loadUrl is caught and ignored, so the
                // call then has no effect.
                try {
                    mWebView.loadUrl(url);
                } catch (NullPointerException e) {
                }
            }
        } else {
            try {
                mWebView.loadUrl(url);
            } catch (NullPointerException e) {
            }
        }
    }

    /**
     * Runs at once whatever isPageLoaded says, with no result callback. Below KitKat it falls back
     * to loading a javascript: URL.
     */
    public void evaluateJavascript(String script) {
        if (TextUtils.isEmpty(script)) {
            return;
        }
        if (mWebView == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (TextUtils.isEmpty(script)) {
                return;
            }
            //将版本大于4.4的javascript: 直接转evaluateJavascript 执行
            mWebView.evaluateJavascript(script, null);
        } else {
            try {
                mWebView.loadUrl("javascript:" + script);
            } catch (NullPointerException e) {
            }
        }
    }

    public void postUrl(String url, byte[] postData) {
        if (mWebView != null) {
            mWebView.postUrl(url, postData);
        }
    }

    public void loadData(String data, String mimeType, String encoding) {
        if (mWebView != null) {
            mWebView.loadData(data, mimeType, encoding);
        }
    }

    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        if (mWebView != null) {
            mWebView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }
    }

    /**
     * Goes through the queuing path, so before the page has loaded the script waits in
     * mScriptCommands.
     */
    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        evaluateJavascript(script, resultCallback, false);
    }

    /**
     * If the page is not loaded and forceExecute is false, the script and callback are queued, and
     * the callback does not fire until executeScriptCommands replays them. Otherwise the script
     * runs now. The script is not checked for being empty on either path.
     */
    public void evaluateJavascript(String script, ValueCallback<String> resultCallback, boolean forceExecute) {
        if (!isPageLoaded() && !forceExecute) {
            mScriptCommands.add(new ScriptCmd(script, resultCallback));
        } else {
            doEvaluateJavascript(script, resultCallback);
        }
    }

    /**
     * Must run after setPageLoaded(true). Each replayed command goes back through
     * evaluateJavascript without forceExecute, so if the flag is still false every command is
     * queued again in the same order.
     */
    protected void executeScriptCommands() {
        //检查转存的命令
        if (!mScriptCommands.isEmpty()) {
            // The copy is taken and the field cleared before the loop. A command that gets queued
            // again adds to mScriptCommands, and adding to the list being iterated would throw
            // ConcurrentModificationException.
            List<ScriptCmd> cmds = new ArrayList<>(mScriptCommands);
            mScriptCommands.clear();

            //直接执行命令
            for (ScriptCmd cmd : cmds) {
                if (cmd != null) {
                    evaluateJavascript(cmd.mScript, cmd.mResultCallback);
                }
            }
        }
    }

    /**
     * 执行脚本
     *
     * @param script
     */
    private void doEvaluateJavascript(String script, ValueCallback<String> resultCallback) {
        // On KitKat and later the script runs with its result callback, and any Throwable is
        // swallowed. On older versions it loads as a javascript: URL and the callback is never
        // called.
        if (mWebView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    mWebView.evaluateJavascript(script, resultCallback);
                } catch (Throwable throwable) {
                }
            } else {
                mWebView.loadUrl("javascript:" + script);
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void clearClientCertPreferences(Runnable onCleared) {
        WebView.clearClientCertPreferences(onCleared);
    }

    public static String findAddress(String addr) {
        return WebView.findAddress(addr);
    }

    public static void enableSlowWholeDocumentDraw() {
        // Below Lollipop this does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }
    }

    /**
     * On versions before KitKat this does nothing.
     */
    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(enabled);
        }
    }

    public static PackageInfo getCurrentWebViewPackage() {
        // Returns null below O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return WebView.getCurrentWebViewPackage();
        }
        return null;
    }


    public void saveWebArchive(String filename) {
        if (mWebView != null) {
            mWebView.saveWebArchive(filename);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void saveWebArchive(String basename, boolean autoname, ValueCallback<String> callback) {
        if (mWebView != null) {
            mWebView.saveWebArchive(basename, autoname, callback);
        }
    }

    public void stopLoading() {
        if (mWebView != null) {
            mWebView.stopLoading();
        }
    }

    public void reload() {
        if (mWebView != null) {
            mWebView.reload();
        }
    }

    public boolean canGoBack() {
        if (mWebView != null) {
            return mWebView.canGoBack();
        }
        return false;
    }

    public void goBack() {
        if (mWebView != null) {
            mWebView.goBack();
        }
    }

    public boolean canGoForward() {
        if (mWebView != null) {
            return mWebView.canGoForward();
        }
        return false;
    }

    public void goForward() {
        if (mWebView != null) {
            mWebView.goForward();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean canGoBackOrForward(int steps) {
        if (mWebView != null) {
            return mWebView.canGoBackOrForward(steps);
        }
        return false;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void goBackOrForward(int steps) {
        if (mWebView != null) {
            mWebView.goBackOrForward(steps);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean isPrivateBrowsingEnabled() {
        if (mWebView != null) {
            return mWebView.isPrivateBrowsingEnabled();
        }
        return false;
    }


    public boolean pageUp(boolean top) {
        if (mWebView != null) {
            return mWebView.pageUp(top);
        }
        return false;
    }

    public boolean pageDown(boolean bottom) {
        if (mWebView != null) {
            return mWebView.pageDown(bottom);
        }
        return false;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void postVisualStateCallback(long requestId, WebView.VisualStateCallback callback) {
        if (mWebView != null) {
            mWebView.postVisualStateCallback(requestId, callback);
        }
    }


    @Deprecated
    public void clearView() {
        if (mWebView != null) {
            mWebView.clearView();
        }
    }

    @Deprecated
    public Picture capturePicture() {
        if (mWebView != null) {
            return mWebView.capturePicture();
        }
        return null;
    }

    @Deprecated
    public PrintDocumentAdapter createPrintDocumentAdapter() {
        if (mWebView != null) {
            return mWebView.createPrintDocumentAdapter();
        }
        return null;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PrintDocumentAdapter createPrintDocumentAdapter(String documentName) {
        if (mWebView != null) {
            return mWebView.createPrintDocumentAdapter(documentName);
        }
        return null;
    }

    /**
     * Falls back to 0.0f when no WebView is set.
     */
    public float getScale() {
        if (mWebView != null) {
            return mWebView.getScale();
        }
        return 0.0f;
    }

    public void setInitialScale(int scaleInPercent) {
        if (mWebView != null) {
            mWebView.setInitialScale(scaleInPercent);
        }
    }

    public void invokeZoomPicker() {
        if (mWebView != null) {
            mWebView.invokeZoomPicker();
        }
    }

    public WebView.HitTestResult getHitTestResult() {
        if (mWebView != null) {
            return mWebView.getHitTestResult();
        }
        return null;
    }

    public void requestFocusNodeHref(Message hrefMsg) {
        if (mWebView != null) {
            mWebView.requestFocusNodeHref(hrefMsg);
        }
    }

    public void requestImageRef(Message msg) {
        if (mWebView != null) {
            mWebView.requestImageRef(msg);
        }
    }

    @ViewDebug.ExportedProperty(category = "webview")
    public String getUrl() {
        if (mWebView != null) {
            return mWebView.getUrl();
        }
        return null;
    }

    @ViewDebug.ExportedProperty(category = "webview")
    public String getOriginalUrl() {
        if (mWebView != null) {
            return mWebView.getOriginalUrl();
        }
        return null;
    }

    @ViewDebug.ExportedProperty(category = "webview")
    public String getTitle() {
        if (mWebView != null) {
            return mWebView.getTitle();
        }
        return null;
    }

    public Bitmap getFavicon() {
        if (mWebView != null) {
            return mWebView.getFavicon();
        }
        return null;
    }

    public int getProgress() {
        if (mWebView != null) {
            return mWebView.getProgress();
        }
        return 0;
    }

    @ViewDebug.ExportedProperty(category = "webview")
    public int getContentHeight() {
        if (mWebView != null) {
            return mWebView.getContentHeight();
        }
        return 0;
    }

    public void pauseTimers() {
        if (mWebView != null) {
            mWebView.pauseTimers();
        }
    }

    public void resumeTimers() {
        if (mWebView != null) {
            mWebView.resumeTimers();
        }
    }

    /**
     * The flag is updated before the null check, so the state is recorded even without a WebView.
     * The page is told only when a WebView exists, and only after WebView.onPause has been called.
     */
    public void onPause() {
        mVisibleFlag = false;
        if (mWebView != null) {
            mWebView.onPause();
            notifyVisibleChangeToWebPage(false);
        }
    }

    /**
     * Same order as onPause. The visibility script goes through the queuing evaluateJavascript, so
     * before the page loads it waits in mScriptCommands.
     */
    public void onResume() {
        mVisibleFlag = true;
        if (mWebView != null) {
            mWebView.onResume();
            notifyVisibleChangeToWebPage(true);
        }
    }


    public void clearCache(boolean includeDiskFiles) {
        if (mWebView != null) {
            mWebView.clearCache(includeDiskFiles);
        }
    }

    public void clearFormData() {
        if (mWebView != null) {
            mWebView.clearFormData();
        }
    }

    public void clearHistory() {
        if (mWebView != null) {
            mWebView.clearHistory();
        }
    }

    public void clearSslPreferences() {
        if (mWebView != null) {
            mWebView.clearSslPreferences();
        }
    }

    public WebBackForwardList copyBackForwardList() {
        if (mWebView != null) {
            return mWebView.copyBackForwardList();
        }
        return null;
    }

    public void clearMatches() {
        if (mWebView != null) {
            mWebView.clearMatches();
        }
    }

    public void documentHasImages(Message response) {
        if (mWebView != null) {
            mWebView.documentHasImages(response);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public WebViewClient getWebViewClient() {
        // The runtime check repeats the @RequiresApi level, so an older device gets null here
        // instead of calling a method it lacks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mWebView != null) {
                return mWebView.getWebViewClient();
            }
        }
        return null;
    }

    public void setWebViewClient(WebViewClient webViewClient) {
        if (mWebView != null) {
            mWebView.setWebViewClient(webViewClient);
        }
    }

    public void setDownloadListener(DownloadListener listener) {
        if (mWebView != null) {
            mWebView.setDownloadListener(listener);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public WebChromeClient getWebChromeClient() {
        // Same guard as getWebViewClient: returns null below O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mWebView != null) {
                return mWebView.getWebChromeClient();
            }
        }
        return null;
    }


    public void setWebChromeClient(WebChromeClient client) {
        if (mWebView != null) {
            mWebView.setWebChromeClient(client);
        }
    }


    @Override
    public void setScrollBarStyle(int style) {
        if (mWebView != null) {
            mWebView.setScrollBarStyle(style);
        }
    }

    public void addJavascriptInterface(Object object, String name) {
        if (mWebView != null) {
            mWebView.addJavascriptInterface(object, name);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void removeJavascriptInterface(String name) {
        if (mWebView != null) {
            mWebView.removeJavascriptInterface(name);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public WebMessagePort[] createWebMessageChannel() {
        if (mWebView != null) {
            return mWebView.createWebMessageChannel();
        }
        // Without a WebView this returns an empty array, not null, so callers can index-check
        // without a null test.
        return new WebMessagePort[0];
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void postWebMessage(WebMessage message, Uri targetOrigin) {
        if (mWebView != null) {
            mWebView.postWebMessage(message, targetOrigin);
        }
    }

    /**
     * Returns null when no WebView is set, so callers that chain setters on the result must handle
     * that case.
     */
    public WebSettings getSettings() {
        if (mWebView != null) {
            return mWebView.getSettings();
        }
        return null;
    }

    public void flingScroll(int vx, int vy) {
        if (mWebView != null) {
            mWebView.flingScroll(vx, vy);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Deprecated
    public boolean canZoomIn() {
        if (mWebView != null) {
            return mWebView.canZoomIn();
        }
        return false;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Deprecated
    public boolean canZoomOut() {
        if (mWebView != null) {
            return mWebView.canZoomOut();
        }
        return false;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void zoomBy(float zoomFactor) {
        // The runtime check keeps the call from reaching WebView.zoomBy below Lollipop even if the
        // annotation is bypassed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mWebView != null) {
                mWebView.zoomBy(zoomFactor);
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean zoomIn() {
        if (mWebView != null) {
            return mWebView.zoomIn();
        }
        return false;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean zoomOut() {
        if (mWebView != null) {
            return mWebView.zoomOut();
        }
        return false;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void setRendererPriorityPolicy(int rendererRequestedPriority, boolean waivedWhenNotVisible) {
        // Does nothing below O or without a WebView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mWebView != null) {
                mWebView.setRendererPriorityPolicy(rendererRequestedPriority, waivedWhenNotVisible);
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public int getRendererRequestedPriority() {
        if (mWebView != null) {
            return mWebView.getRendererRequestedPriority();
        }
        return 0;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public boolean getRendererPriorityWaivedWhenNotVisible() {
        if (mWebView != null) {
            return mWebView.getRendererPriorityWaivedWhenNotVisible();
        }
        return false;
    }


    /**
     * 通知网页当前WebView的显示状态
     *
     * @param isVisible 传入boolean值
     */
    public void notifyVisibleChangeToWebPage(boolean isVisible) {
        // Logs every call, including those made when no callback is registered.
        XLLog.d(TAG, "notifyVisibleChangeToWebPage--isVisible=" + isVisible + "|url=" + getUrl());
        if (mVisibleChangeJsCallback == null) {
            return;
        }

        // The callback parameter "visibility" gets "visible" or "hidden". makeJavascript then
        // builds the script, and toJavascript returns it. An empty result sends nothing.
        mVisibleChangeJsCallback.setCallbackParam("visibility", isVisible ? "visible" : "hidden");
        mVisibleChangeJsCallback.makeJavascript();
        String js = mVisibleChangeJsCallback.toJavascript();
        if (!TextUtils.isEmpty(js)) {
            // Passes a null result callback through the queuing overload, so a notification made
            // before page load runs later with the other queued scripts.
            evaluateJavascript(js, null);
        }
    }

    /**
     * 注册页面显示状态监听js回调
     *
     * @param jsCallback js回调函数名
     */
    public void registerVisibleChangeJsListener(String jsCallback) {
        // Replaces any earlier callback and at once reports mVisibleFlag. That flag is false until
        // onResume has been called, so a page that registers first hears "hidden".
        mVisibleChangeJsCallback = new JsCallback(jsCallback);
        notifyVisibleChangeToWebPage(mVisibleFlag);
    }

    /**
     * 解除注册页面显示状态监听js回调
     */
    public void unregisterVisibleChangeJsListener() {
        // After this, onPause and onResume still update the flag but send no script.
        mVisibleChangeJsCallback = null;
    }

}
