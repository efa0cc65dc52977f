/*
 * Bridges named messages from the game page's JavaScript to native handlers and sends results back
 * by running a JavaScript callback keyed by the message's callback id. The constructor builds two
 * helpers on the same bridge: BrowserUi for UI actions such as toasts, opening apps or browsers
 * and finishing the activity, and XLClientApi for account, auth, app info and user-default data.
 * It registers both helpers as lifecycle objects and fills the name set that isMessageSupported
 * checks. handleJsMessage routes async messages through handleMessage by name, and
 * handleSyncMessage serves three names by setting a result on the message. Visibility and
 * back-press listener registration is handled in this class itself.
 */
package com.dallerel.android.core.games.webview.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;

import com.dallerel.android.core.games.webview.GameBrowserUtil;
import com.dallerel.android.core.games.webview.WebViewParams;
import com.xl.basic.coreutils.log.XLLog;
import com.xl.basic.web.jsbridge.JsBridgeWrapper;
import com.xl.basic.web.jsbridge.JsCallback;
import com.xl.basic.web.jsbridge.JsEvent;
import com.xl.basic.web.jsbridge.JsFunction;
import com.xl.basic.web.jsbridge.JsInterfaceImpl;
import com.xl.basic.web.jsbridge.JsMessage;
import com.xl.basic.web.jsbridge.JsSyncMessage;
import com.xl.basic.web.jsbridge.JsUtils;
import com.xl.basic.web.webview.core.WebViewCompat;
import com.xl.basic.xlui.widget.toast.XLToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏业务定制
 */
public final class JsInterfaceCustom<T extends BaseWebViewJsBridge> extends JsInterfaceImpl<T> {


    /**
     * Listener names matched against the "listener" param by xlRegisterListener and
     * xlUnregisterListener; any other value is ignored.
     */
    public static final String JS_EVENT_VISIBLE_CHANGE = "visibleChange";// 页面可见状态变化事件
    public static final String JS_EVENT_ON_BACK_PRESSED = "onBackPressed";//页面返回事件

    /**
     * 日志tag
     */
    private static final String KLogTag = "JsInterface";
    /**
     * 只维护一个对象
     */
    private final BrowserUi<T> mBrowserUi;
    /**
     * Receives the account, auth, app info, user-default and logout messages from both dispatch
     * methods.
     */
    private final XLClientApi<T> mXLClient;

    /**
     * 支持的消息的名称
     */
    private HashSet<String> mMethods = new HashSet<>();

    /**
     * Both helpers share this bridge and are added as lifecycle objects, so the base class can
     * drive them together with this interface.
     */
    public JsInterfaceCustom(T jsBridge) {
        super(jsBridge);
        mBrowserUi = new BrowserUi<>(jsBridge);
        mXLClient = new XLClientApi<>(jsBridge);
        addLifecycleObject(mBrowserUi);
        addLifecycleObject(mXLClient);
        // isMessageSupported reports a name as unsupported unless it is listed here. A name added
        // to handleMessage's switch must also be added to this list. xlGetNonceUUID is not listed
        // because only handleSyncMessage handles it.
        mMethods.addAll(Arrays.asList(
                JsMethodNames.xlCheckAppInstalled,
                JsMethodNames.xlFinishSelfActivity,
                JsMethodNames.xlGetAccountInfo,
                JsMethodNames.xlGetAppBasicInfo,
                JsMethodNames.xlGetAuthClientInfo,
                JsMethodNames.xlGetAuthRequestHeaders,
                JsMethodNames.xlGetExtraData,
                JsMethodNames.xlGetGameUserDefault,
                JsMethodNames.xlOpenApp,
                JsMethodNames.xlOpenBrowser,
                JsMethodNames.xlRegisterListener,
                JsMethodNames.xlSendAuthRequest,
                JsMethodNames.xlSetAuthClientInfo,
                JsMethodNames.xlSetGameUserDefault,
                JsMethodNames.xlShowToast,
                JsMethodNames.xlUnregisterListener,
                JsMethodNames.xlAccountLogout
        ));

    }


    @Override
    public void destroy() {
        super.destroy();
    }

    /**
     * 处理js消息,必须实现
     */
    @Override
    public boolean handleJsMessage(JsMessage message) {
        // JSONException can come from parsing the params or from a handler's strict getters.
        // Examples are a missing pkgNameList in xlCheckAppInstalled, or a missing url or openType
        // in xlOpenBrowser.
        try {
            return handleMessage(message.name, message.getParamsObject(), message.callback);
        } catch (JSONException e) {
            e.printStackTrace();
            // An error callback with code 1 is sent only when the page supplied a callback id. The
            // method still returns true, so a bad message counts as handled and is not passed on.
            if (!JsUtils.isUndefinedOrNull(message.callback)) {
                evaluateJsCallback(JsCallback.buildErrorCallback(
                        message.callback, 1, "Params error of method " + message.name));
            }
            return true;
        }
    }


    @Override
    public boolean isMessageSupported(String name) {
        return mMethods.contains(name);
    }

    /**
     * 按方法名分发消息
     *
     * @param name       方法名
     * @param params     参数
     * @param callbackId 回调id
     */
    protected boolean handleMessage(String name, JSONObject params, String callbackId) throws JSONException {
        // Returns false only for names that have no case here. For example, xlGetNonceUUID sent
        // asynchronously returns false, because it is served only by handleSyncMessage.
        boolean handled = false;
        // Some cases do not pass callbackId on: finish, open app, set auth info, set user default,
        // toast and the listener calls. The page therefore gets no reply for these through that
        // id.
        switch (name) {
            case JsMethodNames.xlCheckAppInstalled:
                mBrowserUi.xlCheckAppInstalled(params, callbackId);
                handled = true;
                break;
            case JsMethodNames.xlFinishSelfActivity:
                mBrowserUi.xlFinishSelfActivity(params);
                handled = true;
                break;
            case JsMethodNames.xlGetAccountInfo:
                mXLClient.xlGetAccountInfo(params, callbackId);
                handled = true;
                break;
            case JsMethodNames.xlGetAppBasicInfo:
                mXLClient.xlGetAppBasicInfo(callbackId);
                handled = true;
                break;
            case JsMethodNames.xlGetAuthClientInfo:
                mXLClient.xlGetAuthClientInfo(callbackId);
                handled = true;
                break;

            case JsMethodNames.xlGetAuthRequestHeaders:
                mXLClient.xlGetAuthRequestHeaders(callbackId);
                handled = true;
                break;

            case JsMethodNames.xlGetExtraData:
                mBrowserUi.xlGetExtraData(callbackId);
                handled = true;
                break;

            case JsMethodNames.xlGetGameUserDefault:
                mXLClient.xlGetGameUserDefault(params, callbackId);
                handled = true;
                break;

            case JsMethodNames.xlOpenApp:
                mBrowserUi.xlOpenApp(params);
                handled = true;
                break;
            case JsMethodNames.xlOpenBrowser:
                mBrowserUi.xlOpenBrowser(params, callbackId);
                handled = true;
                break;
            case JsMethodNames.xlRegisterListener:
                xlRegisterListener(params);
                handled = true;
                break;
            case JsMethodNames.xlSendAuthRequest:
                mXLClient.xlSendAuthRequest(params, callbackId);
                handled = true;
                break;
            case JsMethodNames.xlSetAuthClientInfo:
                mXLClient.xlSetAuthClientInfo(params);
                handled = true;
                break;
            case JsMethodNames.xlSetGameUserDefault:
                mXLClient.xlSetGameUserDefault(params);
                handled = true;
                break;
            case JsMethodNames.xlShowToast:
                mBrowserUi.xlShowToast(params);
                handled = true;
                break;
            case JsMethodNames.xlUnregisterListener:
                xlUnregisterListener(params);
                handled = true;
                break;
            case JsMethodNames.xlAccountLogout:
                mXLClient.xlAccountLogout(params, callbackId);
                handled = true;
                break;
            default:
                break;
        }
        return handled;
    }

    @Override
    protected boolean handleSyncMessage(JsSyncMessage message) {
        // The getters are called with a null callback id, and their return value becomes the sync
        // result. Names not listed here return false.
        boolean handled = false;
        switch (message.getName()) {
            case JsMethodNames.xlGetAccountInfo:
                message.setResult(mXLClient.xlGetAccountInfo(message.getParamsObject(), null));
                handled = true;
                break;
            case JsMethodNames.xlGetGameUserDefault:
                message.setResult(mXLClient.xlGetGameUserDefault(message.getParamsObject(), null));
                handled = true;
                break;
            case JsMethodNames.xlGetNonceUUID:
                message.setResult(mXLClient.xlGetNonceUUID());
                handled = true;
                break;
            default:
                break;
        }
        return handled;
    }

    /**
     * Returns an empty string when the bridge is gone. xlRegisterListener uses this value as the
     * default page url.
     */
    public String getPageUrl() {
        if (getJsBridge() == null)
            return "";
        return getJsBridge().getUrl();
    }

    private void xlRegisterListener(JSONObject params) {
        if (getJsBridge() == null || params == null) {
            return;
        }
        String listener = params.optString("listener");
        String fnCallback = params.optString("fn_callback");
        // When the page does not send "url", the back-press event is bound to the bridge's current
        // url.
        String pageUrl = params.optString("url", getPageUrl());
        // Both listener and fn_callback must be non-empty. The logged sample shows the expected
        // shape, where fn_callback is the page function that is called later.
        if (TextUtils.isEmpty(listener) || TextUtils.isEmpty(fnCallback)) {
            //{"name":"xlRegisterListener",
            //      "params":{"listener":"visibleChange","fn_callback":"__sys__5i1461vd"},
            //      "callback":"__sys__5anwg3ab"}
            XLLog.e(KLogTag, "xlRegisterListener--params is Empty");
            return;
        }
        if (JS_EVENT_VISIBLE_CHANGE.equals(listener)) {
            //可见状态变更时回调
            WebViewCompat webViewCompat = getWebViewCompat();
            if (webViewCompat != null) {
                webViewCompat.registerVisibleChangeJsListener(fnCallback);
            }
        } else if (JS_EVENT_ON_BACK_PRESSED.equals(listener)) {
            //系统返回时回调
            JsEvent jsEvent = new JsEvent(listener, getJsBridge());
            jsEvent.setPageUrl(pageUrl);

            JsFunction jsFunction = new JsFunction(fnCallback);
            jsEvent.setCallback(jsFunction);

            if (getJsBridge() != null) {
                getJsBridge().setEventOnBackPressed(jsEvent);
            }
        }
    }

    /**
     * Only "listener" is read here. The fn_callback value is not needed, because each event type
     * is cleared as a whole.
     */
    private void xlUnregisterListener(JSONObject params) {
        if (getJsBridge() == null || params == null) {
            return;
        }
        String listener = params.optString("listener");
        if (TextUtils.isEmpty(listener)) {
            XLLog.e(KLogTag, "xlUnregisterListener--params is Empty");
            return;
        }
        if (JS_EVENT_VISIBLE_CHANGE.equals(listener)) {
            //可见状态变更时回调
            WebViewCompat webViewCompat = getWebViewCompat();
            if (webViewCompat != null) {
                webViewCompat.unregisterVisibleChangeJsListener();
            }
        } else if (JS_EVENT_ON_BACK_PRESSED.equals(listener)) {
            //系统返回时回调
            if (getJsBridge() != null) {
                getJsBridge().setEventOnBackPressed(null);
            }
        }
    }

    /**
     * Returns the bridge's view when it is a WebViewCompat itself. Otherwise it checks the parent,
     * the grandparent and the great-grandparent, for i = 0, 1 and 2. A WebViewCompat four levels
     * up is not found, and null is returned.
     */
    private WebViewCompat getWebViewCompat() {
        if(getJsBridge()==null) {
            return null;
        }
        View view = getJsBridge().getWebView();
        if (view == null) {
            return null;
        }
        if (view instanceof WebViewCompat) {
            return (WebViewCompat) view;
        }
        //向上最多查找三层父View
        ViewParent parent = view.getParent();
        for (int i = 0; i < 3 && parent != null; i++, parent = parent.getParent()) {
            if (parent instanceof WebViewCompat) {
                return (WebViewCompat) parent;
            }
        }
        return null;
    }


    /**
     * Shared base for the helper classes. It gives them evaluateJsCallback, which turns a response
     * map into a JavaScript call on the page.
     */
    public static class CustomApi<T extends BaseWebViewJsBridge> extends JsBridgeWrapper<T> {

        public CustomApi(T jsBridge) {
            super(jsBridge);
        }

        protected void evaluateJsCallback(String id, Map<String, Object> resp) {
            // Nothing is run when the page gave no usable callback id or the wrapper is already
            // destroyed, so late replies to a torn-down page are dropped.
            if (JsUtils.isUndefinedOrNull(id) || isDestroyed()) {
                return;
            }
            JsCallback jsCallback = JsCallback.buildCallback(id, resp);
            XLLog.d(KLogTag, "evaluateJsCallback = " + jsCallback.toJavascript());
            evaluateJavascript(jsCallback);
        }
    }

    /**
     * 浏览器ui交互
     */
    static class BrowserUi<T extends BaseWebViewJsBridge> extends CustomApi<T> {

        public BrowserUi(T jsBridge) {
            super(jsBridge);
        }

        /**
         * { "name":"xlFinishSelfActivity",
         * "params":{}
         * }
         */
        void xlFinishSelfActivity(JSONObject params) {
            // Does nothing when the bridge's context is not an Activity.
            if (getContext() != null && getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        }

        /**
         * 打开其它app
         * { "name":"xlOpenApp",
         * "params":{
         * "openType":0,
         * "pkgName":"com.tencent.qqmusic",
         * "isNative":true
         * }
         * }
         */
        private void xlOpenApp(JSONObject params) {
            // Only openType 0, which launches by package name, does anything. Any other value, an
            // empty pkgName or a null context returns without a reply.
            if (params == null || getContext() == null) {
                return;
            }
            int openType = params.optInt("openType");//0按包名打开
            String pkgName = params.optString("pkgName");
            if (TextUtils.isEmpty(pkgName)) {
                return;
            }
            if (openType == 0) {
                // PackageManager returns null when the package is not installed or has no launcher
                // activity. In that case nothing is started.
                Intent intent = getContext().getPackageManager().getLaunchIntentForPackage(pkgName);
                if (intent != null) {
                    getContext().startActivity(intent);
                }
            }
        }

        /**
         * { "name":"xlCheckAppInstalled",
         *      "params":{
         *          "pkgNameList":["com.tencent.qqmusic"],
         *          "pm_flags":""
         *      },
         *      "callback":"__sys__ad0nbxo5"
         * }
         */
        private void xlCheckAppInstalled(JSONObject params, String callback) throws JSONException {
            // Uses getJSONArray, so a missing pkgNameList throws and the caller sends the error
            // callback. An empty list returns with no reply at all.
            if (params == null) {
                return;
            }
            ArrayList<String> pkgNameList = new ArrayList<>();
            JSONArray array = params.getJSONArray("pkgNameList");
            for (int i = 0; i < array.length(); ++i) {
                pkgNameList.add(array.optString(i));
            }
            if (pkgNameList.isEmpty()) {
                return;
            }
            // The fallback -1 and any negative value become 0. The sample's "pm_flags":"" is not a
            // number, so optInt returns -1, and the call uses 0.
            int pmFlags = params.optInt("pm_flags", -1);
            if (pmFlags < 0) {
                pmFlags = 0;
            }
            // Each requested name maps to a boolean. For example, a request for "a.b" and "c.d"
            // with only "a.b" installed gives {"a.b":true,"c.d":false}. Duplicate names collapse
            // into one key.
            HashMap<String, Object> resp = new HashMap<>();
            Set<String> installedPkgList = getInstalledPackages(getContext(), pmFlags);
            for (String pkgName : pkgNameList) {
                resp.put(pkgName, installedPkgList.contains(pkgName));
            }
            evaluateJsCallback(callback, resp);
        }


        /**
         * Returns an empty set when the context is null, when the package manager throws, or when
         * it returns no packages. In those cases every requested package is reported as false.
         */
        private Set<String> getInstalledPackages(Context context, int flags) {
            if (context == null) {
                return Collections.emptySet();
            }

            PackageManager pm = context.getPackageManager();
            List<PackageInfo> packageInfos = null;
            try {
                packageInfos = pm.getInstalledPackages(flags);
            } catch (Exception e) {
            }
            if (packageInfos == null || packageInfos.isEmpty()) {
                return Collections.emptySet();
            }
            HashSet<String> hashSet = new HashSet<>();
            String packageName;
            for (PackageInfo packageInfo : packageInfos) {
                packageName = packageInfo.packageName;
                if (!TextUtils.isEmpty(packageName)) {
                    hashSet.add(packageName);
                }
            }
            return hashSet;
        }

        /**
         * 打开浏览器
         * { "name":"xlOpenBrowser",
         * "params":{
         * "title":"文件下载",//网页标题
         * "url":"https://zc.qq.com/",
         * "openType":0,
         * "from":"extern"
         * },
         * "callback":"getCallback"
         * }
         */
        private void xlOpenBrowser(JSONObject params, String callback) throws JSONException {
            // url and openType are read strictly, and a missing one throws, which leads to the
            // error callback. title, from, extra_data and bgColor are optional. An empty from
            // becomes "browser".
            if (params == null) {
                return;
            }
            String title = params.optString("title");
            String url = params.getString("url");
            int openType = params.getInt("openType");
            String pageFrom = params.optString("from");
            XLLog.d(KLogTag, "from" + pageFrom);
            if (TextUtils.isEmpty(pageFrom)) {
                pageFrom = "browser";
            }
            String extraData = params.optString("extra_data");
            String bgColor = params.optString("bgColor");
            WebViewParams webViewParams = new WebViewParams(url)
                    .setTitle(title)
                    .setPageFrom(pageFrom)
                    .setExtraData(extraData)
                    .setBgColor(bgColor);
            // openType is passed unchanged to GameBrowserUtil, which decides how the page is
            // opened.
            GameBrowserUtil.gotoBrowser(getContext(), openType, webViewParams);
        }

        /**
         * toast提示
         * { "name":"xlShowToast",
         * "params":{
         * "message":"已复制"
         * }
         * }
         */
        void xlShowToast(JSONObject params) {
            // An empty or missing message shows no toast.
            String message = params.optString("message");
            if (TextUtils.isEmpty(message)) {
                return;
            }
            XLToast.showLongToast(getContext(), message);
        }

        /**
         * Always replies with both keys. They are empty strings unless the bridge is a
         * TPGameWebViewJsBridge with WebViewParams set, in which case they hold that page's extra
         * data and source.
         */
        void xlGetExtraData(String callback) {
            String pageFrom = "";
            String extraData = "";
            if (getJsBridge() instanceof TPGameWebViewJsBridge) {
                WebViewParams params = ((TPGameWebViewJsBridge) getJsBridge()).getWebViewParams();
                if (params != null) {
                    extraData = params.getExtraData();
                    pageFrom = params.getPageFrom();
                }
            }
            Map<String, Object> resp = new HashMap<>();
            resp.put("extra_data", extraData);
            resp.put("from", pageFrom);
            evaluateJsCallback(callback, resp);
        }
    }

}
