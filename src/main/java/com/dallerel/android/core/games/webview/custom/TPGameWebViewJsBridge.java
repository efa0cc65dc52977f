/*
 * Game web view bridge that connects JsInterfaceCustom, a JsInterfaceAppBase and an optional
 * DSBridge to an Android WebView. Both constructors call initJsInterfaces. It registers the custom
 * interface and an app-base interface that gets the web view's user agent, or null when built from
 * a plain JsWebView. Then it lets GameCoreModule add more interfaces. registerToWebView exposes
 * the DSBridge only when it is non-null, so createDSBridge or setDSBridge must run first. The
 * WebViewParams stored here are what xlGetExtraData reports to the page.
 */
package com.dallerel.android.core.games.webview.custom;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.dallerel.android.core.GameCoreModule;
import com.dallerel.android.core.games.webview.WebViewParams;
import com.dallerel.android.core.webview.CustomDSBridge;
import com.dallerel.library.webview.BaseJsApi;
import com.dallerel.library.webview.WebviewConfig;
import com.xl.basic.web.jsbridge.JsBridgeInterface;
import com.xl.basic.web.jsbridge.JsWebView;
import com.xl.basic.web.webview.core.JsInterfaceAppBase;

public class TPGameWebViewJsBridge extends BaseWebViewJsBridge {

    /**
     * Name under which getJavascriptInterface is exposed by registerToWebView.
     */
    public static String INTERFACE_NAME_XLGAMEJSBRIDGE = "XLGameJsBridge";
    /**
     * Second name, resolved by getJavascriptInterfaceOld through getOrNewInterfaceObject.
     */
    static final String INTERFACE_NAME_OLD = "XLJSWebViewBridge";

    /**
     * 页面参数
     */
    private WebViewParams mWebViewParams;

    /**
     * 作为jsbridge
     */
    protected CustomDSBridge mDSBridge;

    /**
     * only refer, not own
     */
    private JsInterfaceCustom mInterfaceDefault;

    public TPGameWebViewJsBridge(Context context, CustomWebView webview) {
        // The CustomWebView is wrapped so the base class sees it as a JsWebView. Its user agent
        // string is passed on to the app-base interface.
        super(context, new WebViewWrapper(webview));
        initJsInterfaces(webview.getSettings().getUserAgentString());
    }

    public TPGameWebViewJsBridge(Context context, JsWebView jsWebView) {
        super(context, jsWebView);
        initJsInterfaces(null);
    }

    protected void initJsInterfaces(String standardUA) {
        // Only a reference is kept here; the interface is owned through addInterface.
        mInterfaceDefault = new JsInterfaceCustom(this);
        addInterface(mInterfaceDefault);

        JsInterfaceAppBase interfaceAppBase = new JsInterfaceAppBase(this);

        interfaceAppBase.setUserAgent(standardUA);

        addInterface(interfaceAppBase);
        // Runs after the built-in interfaces are added, so module interfaces are registered last.
        GameCoreModule.getInstance().onRegisterJsInterface(this);
    }

    @Override
    public String getJavascriptInterfaceName() {
        return INTERFACE_NAME_XLGAMEJSBRIDGE;
    }

    public String getJavascriptInterfaceNameOld() {
        return INTERFACE_NAME_OLD;
    }

    public final JsBridgeInterface getJavascriptInterfaceOld() {
        return getOrNewInterfaceObject(getJavascriptInterfaceNameOld());
    }

    public WebViewParams getWebViewParams() {
        return mWebViewParams;
    }

    public void setWebViewParams(WebViewParams webViewParams) {
        mWebViewParams = webViewParams;
    }

    public CustomDSBridge getDSBridge() {
        return mDSBridge;
    }

    public void setDSBridge(CustomDSBridge dsBridge) {
        mDSBridge = dsBridge;
    }

    public void createDSBridge(WebView webView) {
        mDSBridge = new CustomDSBridge(webView);
        Context context = webView.getContext();
        //添加javascript对象
        if(context instanceof Activity) {
            // A JS API object is added only when the web view's context is an Activity and the
            // config returns a non-null API.
            BaseJsApi jsApi = WebviewConfig.getInstance().createJsApi((Activity) context, mDSBridge);
            if(jsApi != null) {
                mDSBridge.addJavascriptObject(jsApi, null);
            }
        }
    }

    public void registerToWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        // xl jsbridge
        webView.addJavascriptInterface(
                getJavascriptInterface(),
                getJavascriptInterfaceName()
        );

        // dsbridge
        if (mDSBridge != null) {
            // The DSBridge is registered under its own interface name, next to the main bridge
            // name.
            webView.addJavascriptInterface(
                    mDSBridge.getJavascriptInterface(),
                    mDSBridge.getJavascriptInterfaceName()
            );
        }
    }

    public void refresh() {
        // Only a CustomWebView can be refreshed; any other view is left as it is.
        View view = getJsWebView().getView();
        if (view instanceof CustomWebView) {
            ((CustomWebView)view).refresh();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // dsbridge
        if (mDSBridge != null) {
            mDSBridge.destroy();
            // Cleared after destroy so a later registerToWebView does not expose the destroyed
            // DSBridge.
            mDSBridge = null;
        }
    }

    static class WebViewWrapper implements JsWebView {

        CustomWebView mWebView;

        WebViewWrapper(CustomWebView webView) {
            mWebView = webView;
        }

        @Override
        public View getView() {
            return mWebView;
        }

        @Override
        public void loadUrl(String url) {
            mWebView.loadUrl(url);
        }

        @Override
        public String getUrl() {
            return mWebView.getUrl();
        }

        @Override
        public void evaluateJavascript(String script, ValueCallback<String> callback) {
            mWebView.evaluateJavascript(script, callback, true);
        }
    }

}
