/*
 * Answers calls that web-page JavaScript makes through a bridge: app metadata, network and SIM
 * info, HTTP requests, statistics reports, a key-value config store and cookie lookup.
 * handleJsMessage passes each named message to the JsInterfaceAppBase_JsMethods dispatch table.
 * Results return to the page as JsCallback scripts, via callback() or evaluateJsCallback directly.
 * The three HTTP methods each build a RequestBuilder, fill it through
 * prepareHttpRequestBasicParams, attach a listener and queue it on one static JsHttpClient that
 * every instance shares. Config values live in one private SharedPreferences file that every
 * instance and page reads and writes.
 */
package com.xl.basic.web.webview.core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.xl.basic.appcustom.base.AppCustomBase;
import com.xl.basic.appcustom.base.IAppCustomBase;
import com.xl.basic.coreutils.application.XLApplicationBase;
import com.xl.basic.coreutils.io.FileUtil;
import com.xl.basic.coreutils.log.XLLog;
import com.xl.basic.coreutils.net.NetworkHelper;
import com.xl.basic.network.thunderserver.request.BasicRequest;
import com.xl.basic.report.analytics.HubbleEventBuilder;
import com.xl.basic.report.analytics.StatEvent;
import com.xl.basic.report.analytics.ThunderAnalytics;
import com.xl.basic.web.jsbridge.JsBaseBridge;
import com.xl.basic.web.jsbridge.JsCallback;
import com.xl.basic.web.jsbridge.JsInterface;
import com.xl.basic.web.jsbridge.JsMessage;
import com.xl.basic.web.jsbridge.JsSyncMessage;
import com.xl.basic.web.jsbridge.JsUtils;
import com.xl.basic.web.webview.core.httpclient.JsHttpClient;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class JsInterfaceAppBase<T extends JsBaseBridge> extends JsInterface<T> {
    /**
     * Name of the SharedPreferences file behind xlGetConfig and xlSetConfig, so a value set by one
     * page is visible to every other page using this bridge.
     */
    private static final String JS_PREFERENCES = "JS_BRIDGE_PREFERENCES";
    /**
     * Static, so requests from all instances go into the same client queue; each HTTP method ends
     * by handing its builder to addRequestBuilder.
     */
    private static JsHttpClient sJsHttpClient = new JsHttpClient();
    /**
     * Sent as the User-Agent header when the page gives none; it stays null until setUserAgent is
     * called.
     */
    private String mUserAgent;
    /**
     * Names accepted by isMessageSupported, copied once per instance from the dispatch table's
     * name array.
     */
    private Set<String> mMessageNames = new HashSet<>(Arrays.asList(JsInterfaceAppBase_JsMethods.names));

    public JsInterfaceAppBase(T bridge) {
        super(bridge);
    }

    /**
     * Reads back a response that was written to a file. It acts only for the download message name
     * with a non-empty key, which it treats as a file path and reads as UTF-8 text. Any other name
     * returns null even when the key names a real file.
     */
    public static String readResultContent(String name, String resultKey) {
        if (JsInterfaceAppBase_JsMethods.XL_HTTP_REQUEST_DOWNLOAD.equals(name) && !TextUtils.isEmpty(resultKey)) {
            final String content = FileUtil.readFileAsText(new File(resultKey), "UTF-8");
            XLLog.d("JsInterface", "readResultContent: " + name + " key = " + resultKey + " content = " + content);
            return content;
        }
        return null;
    }

    public String getUserAgent() {
        // Maps an unset agent to "", so the header added in prepareHttpRequestBasicParams never
        // gets a null value.
        return mUserAgent == null ? "" : mUserAgent;
    }

    /**
     * Returns this so the setter can be chained after construction.
     */
    public JsInterfaceAppBase setUserAgent(final String userAgent) {
        this.mUserAgent = userAgent;
        return this;
    }

    @Override
    public boolean handleJsMessage(final JsMessage message) {
        // A null or empty name is reported as handled (true) without dispatching anything.
        if (TextUtils.isEmpty(message.name)) {
            return true;
        }
        // The dispatch table picks the method by name and passes it the parsed params and callback
        // id; its return value is passed straight back.
        return JsInterfaceAppBase_JsMethods.invoke(this, message.name, message.getParamsObject(), message.callback);
    }

    @Override
    protected boolean handleSyncMessage(final JsSyncMessage syncMessage) {
        return false;
    }

    @Override
    public boolean isMessageSupported(String name) {
        // Empty names are rejected even if the set somehow held one; the null check guards the
        // field.
        return mMessageNames != null
                && !TextUtils.isEmpty(name)
                && mMessageNames.contains(name);
    }

    protected void callback(String callback, Map<String, Object> jsonResult) {
        // Drops the result when the page gave no usable callback id or the interface is destroyed,
        // so no script is run into a torn-down page.
        if (JsUtils.isUndefinedOrNull(callback) || isDestroyed()) {
            return;
        }
        JsCallback jsCallback = new JsCallback(callback);
        jsCallback.setCallbackParam(jsonResult);
        evaluateJsCallback(jsCallback);
    }

    /**
     * Uses the bridge's own app customisation when the bridge is a JsAppBridge that returns one,
     * and falls back to the default implementation otherwise. The memory fields are added only
     * when a context and ActivityManager are available. The map is passed through
     * JsInterfaceHelper.generateAndAddVerify before it goes back to the page.
     */
    protected void xlGetAppMetaData(String callbackId) {
        IAppCustomBase appCustomBase = null;
        if (getJsBridge() instanceof JsAppBridge) {
            final JsAppBridge jsAppBridge = (JsAppBridge) getJsBridge();
            appCustomBase = jsAppBridge.getAppCustomBase();
        }
        if (appCustomBase == null) {
            appCustomBase = AppCustomBase.defaultImplementation();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("versionCode", appCustomBase.getAppPackageInfo().getVersionCode());
        params.put("appVersion", appCustomBase.getAppPackageInfo().getVersionName());
        params.put("systemVersion", Build.VERSION.SDK_INT);
        params.put("productID", appCustomBase.getAppCustomOptions().getProductId());
        params.put("partnerID", appCustomBase.getAppPackageInfo().getChannelId());
        params.put("deviceID", appCustomBase.getAppPackageInfo().getHubbleDeviceId());
        Context context = getContext();
        if (context != null) {
            // "activity" is the value of Context.ACTIVITY_SERVICE; getMemoryClass gives the
            // per-app heap limit in megabytes.
            ActivityManager am = ((ActivityManager) context.getSystemService("activity"));
            if (am != null) {
                params.put("processMemory", am.getMemoryClass());
                params.put("isLowRamDevice", am.isLowRamDevice());
            }
        }
        callback(callbackId, JsInterfaceHelper.generateAndAddVerify(params));
    }

    protected void xlGetNetworkInfo(String callbackId) {
        // status is sent as a string of the code from getNetworkType, for example "1" on Wi-Fi;
        // the SIM fields follow only when they can be read.
        final int networkType = getNetworkType();
        final String networkAlias =
                NetworkHelper.getCurrentNetworkAlias(XLApplicationBase.getApplicationContext());
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("status", String.valueOf(networkType));
        params.put("alias", networkAlias);
        fillSimInfo(params);
        callback(callbackId, params);
    }

    /**
     * Each SIM field is read in its own try block, so a failure reading the country does not stop
     * the operator being read. Empty values are left out, and a missing context or
     * TelephonyManager leaves params untouched.
     */
    private void fillSimInfo(final HashMap<String, Object> params) {
        Context context = XLApplicationBase.getBaseContext();
        if (context == null) {
            return;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return;
        }
        // 运营商地区
        try {
            String sim_region = tm.getSimCountryIso();
            if (!TextUtils.isEmpty(sim_region)) {
                params.put("sim_region", sim_region);
            }
        } catch (Exception e) {
        }
        // 运营商
        try {
            String sim_ope = tm.getSimOperator();
            if (!TextUtils.isEmpty(sim_ope)) {
                params.put("sim_operator", sim_ope);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the active connection to 0, 1 or 2: 0 for no active network or any type other than
     * Wi-Fi and mobile. For example, an Ethernet connection yields 0, the same as being offline.
     */
    private int getNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) XLApplicationBase.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        if (network == null) {
            return 0;
        }
        if (network.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        if (network.getType() == ConnectivityManager.TYPE_MOBILE) {
            return 2;
        }
        return 0;
    }

    protected void xlHttpRequest(final JSONObject arguments, final String callback) {
        // Null arguments, a missing url key or an empty url end the call without any callback to
        // the page.
        if (arguments == null) {
            return;
        }
        final String url;
        try {
            url = arguments.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        XLLog.d("JsInterface", "xlHttpRequest start --url=" + url);
        JsHttpClient.RequestBuilder builder;
        final boolean useUrlSignature = arguments.optBoolean("useUrlSignature", false);
        // A signed request may use the bridge's own request client, but only when the bridge is a
        // JsAppBridge; otherwise the builder keeps whatever newSigRequest set.
        if (useUrlSignature) {
            builder = JsHttpClient.newSigRequest(url);
            if (getJsBridge() instanceof JsAppBridge) {
                final JsAppBridge jsAppBridge = (JsAppBridge) getJsBridge();
                builder.setRequestClient(jsAppBridge.getRequestClient());
            }
        } else {
            builder = JsHttpClient.newRequest(url);
        }
        // dataEncryptType defaults to 0 when absent, and 0 keeps the file-based response path
        // below.
        int encryptType = arguments.optInt("dataEncryptType", 0);
        builder.setDataEncryptType(encryptType);
        prepareHttpRequestBasicParams(builder, url, arguments, true);
        // Signed or encrypted requests get the body in memory and return it as responseText. Plain
        // requests stream the body to a temp file and return a key instead.
        if (useUrlSignature || encryptType != 0) {
            builder.setResponseListener(new JsHttpClient.ResponseListener() {
                @Override
                public void onResponse(int resultCode, int httpStatusCode, String responseContent) {
                    // resultCode 0 means success, and the status sent is then always 200 whatever
                    // the server sent. On failure the real HTTP status is sent with empty text.
                    if (resultCode == 0) {
                        // request success
                        httpRequestCallback(callback, true, 200, responseContent);
                        XLLog.d("JsInterface", "xlHttpRequest end success --url=" + url);
                    } else {
                        httpRequestCallback(callback, false, httpStatusCode, "");
                        XLLog.d("JsInterface", "xlHttpRequest end error --url=" + url);
                    }
                }
            });
        } else {
            // The temp cache file is derived from the url by JsHttpClient, and its absolute path
            // becomes the response target.
            builder.setResponseFile(JsHttpClient.genHttpResponseTmpCacheFile(url).getAbsolutePath());
            builder.setResponseFileListener(new JsHttpClient.ResponseFileListener() {
                @Override
                public void onResponseFile(int resultCode, int httpStatusCode, String key, String msg) {
                    // Success again forces status 200. The key and error message from the client
                    // are passed to the page unchanged.
                    final boolean isSuccess = (resultCode == 0);
                    JsHttpRequestCallback httpRequestCallback =
                            new JsHttpRequestCallback.Builder()
                                    .setCallback(callback)
                                    .setSuccess(isSuccess)
                                    .setStatusCode(isSuccess ? 200 : httpStatusCode)
                                    .setResponseKey(key)
                                    .setErrorMsg(msg)
                                    .setJsBridge(getJsBridge())
                                    .createJsCallback();
                    // The script text is built before it is evaluated in the page.
                    httpRequestCallback.makeJavascript();
                    evaluateJsCallback(httpRequestCallback);
                    XLLog.d("JsInterface", "xlHttpRequest end isSuccess = " + isSuccess + " --url=" + url);
                }
            });
        }
        XLLog.v("JsInterface", "xlHttpRequest: " + builder);
        // Queued on the shared client; the listener runs later, when the request finishes.
        sJsHttpClient.addRequestBuilder(builder);
    }

    /**
     * Fills the fields common to all request kinds. The method defaults to GET, the timeout to 0
     * when absent, and a body is set only for a non-empty postContent. Page headers with empty
     * values are skipped. hasOwnHeader adds client, User-Agent, Referer and Cookie headers;
     * without it only an opt-in cookie can be added.
     */
    private void prepareHttpRequestBasicParams(final JsHttpClient.RequestBuilder builder,
                                               final String url,
                                               final JSONObject arguments,
                                               boolean hasOwnHeader) {
        final int timeout = arguments.optInt("timeout");
        final String method = arguments.optString("method");
        builder.setMethod(TextUtils.isEmpty(method) ? "GET" : method)
                .setTimeout(timeout);
        final String postData = arguments.optString("postContent");
        if (!TextUtils.isEmpty(postData)) {
            builder.setBodyContent(postData);
        }
        JSONObject header = arguments.optJSONObject("header");
        if (header != null) {
            Iterator<String> iterator = header.keys();
            while (iterator.hasNext()) {
                String headerKey = iterator.next();
                String headerValue = header.optString(headerKey);
                if (!TextUtils.isEmpty(headerValue)) {
                    builder.addHeader(headerKey, headerValue);
                }
            }
        }
        if (hasOwnHeader) {
            // header
            boolean withClientHeader = arguments.optBoolean("withClientHeader", false);
            if (withClientHeader) {
                // The common headers are copied into a new map before they are added to the
                // builder.
                builder.addHeader(new HashMap<>(BasicRequest.buildCommonHeaders()));
            }

            // Defaults are added only when no header of that name is present. A page that sends
            // its own User-Agent keeps it; otherwise getUserAgent() is used, which may be "".
            if (!builder.hasHeader("User-Agent")) {
                builder.addHeader("User-Agent", getUserAgent());
            }
            if (!builder.hasHeader("Referer")) {
                builder.addHeader("Referer", url);
            }
            // cookie, for the page's own host only
            if (JsUtils.isPageHost(getJsBridge(), url)) {
                builder.addHeader("Cookie", CookieManager.getInstance().getCookie(url));
            }
        } else if (arguments.optBoolean("withWebCookie") && JsUtils.isPageHost(getJsBridge(), url)) {
            // cookie
            if (!builder.hasHeader("Cookie")) {
                builder.addHeader("Cookie", CookieManager.getInstance().getCookie(url));
            }
        }
    }

    /**
     * Builds the in-memory response shape: isSuccess, responseText and status, wrapped in a
     * JsHttpRequestCallback for the given id.
     */
    private void httpRequestCallback(final String callback, boolean success, int statusCode, String resultText) {
        Map<String, Object> data = new HashMap<>();
        data.put("isSuccess", success);
        data.put("responseText", resultText);
        data.put("status", statusCode);
        JsCallback callback2 = new JsHttpRequestCallback(callback);
        callback2.setCallbackParam(data);
        callback2.makeJavascript();
        evaluateJsCallback(callback2);
    }

    /**
     * Always writes the response to a temp file and adds the default headers. It reads no
     * signature or encryption options. The callback carries the response key, which
     * readResultContent can read back as a file path for the download message name.
     */
    protected void xlHttpDownload(final JSONObject arguments, final String callback) {
        if (arguments == null) {
            return;
        }
        final String url;
        try {
            url = arguments.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        XLLog.d("JsInterface", "xlHttpRequestDownload start --url=" + url);
        JsHttpClient.RequestBuilder builder = JsHttpClient.newRequest(url);
        prepareHttpRequestBasicParams(builder, url, arguments, true);
        builder.setResponseFile(JsHttpClient.genHttpResponseTmpCacheFile(url).getAbsolutePath());
        builder.setResponseFileListener(new JsHttpClient.ResponseFileListener() {
            @Override
            public void onResponseFile(int resultCode, int httpStatusCode, String key, String msg) {
                final boolean isSuccess = (resultCode == 0);
                JsHttpRequestCallback httpRequestCallback =
                        new JsHttpRequestCallback.Builder()
                                .setCallback(callback)
                                .setSuccess(isSuccess)
                                .setStatusCode(isSuccess ? 200 : httpStatusCode)
                                .setResponseKey(key)
                                .setErrorMsg(msg)
                                .setJsBridge(getJsBridge())
                                .createJsCallback();
                httpRequestCallback.makeJavascript();
                evaluateJsCallback(httpRequestCallback);
                XLLog.d("JsInterface", "xlHttpRequestDownload end isSuccess = " + isSuccess + " --url=" + url);
            }
        });

        XLLog.v("JsInterface", "xlHttpRequestDownload: " + builder);
        sJsHttpClient.addRequestBuilder(builder);
    }

    /**
     * Passes hasOwnHeader false, so no client, User-Agent or Referer headers are added. Only the
     * page's headers go out, plus the cookie when withWebCookie is set for the page's own host.
     */
    protected void xlHttpRequestRaw(final JSONObject arguments, final String callback) {
        if (arguments == null) {
            return;
        }
        final String url;
        try {
            url = arguments.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        XLLog.d("JsInterface", "xlHttpRequestRaw start --url=" + url);
        JsHttpClient.RequestBuilder builder = JsHttpClient.newRequest(url);
        prepareHttpRequestBasicParams(builder, url, arguments, false);
        builder.setResponseFile(JsHttpClient.genHttpResponseTmpCacheFile(url).getAbsolutePath());
        builder.setResponseFileListener(new JsHttpClient.ResponseFileListener() {
            @Override
            public void onResponseFile(int resultCode, int httpStatusCode, String key, String msg) {
                final boolean isSuccess = (resultCode == 0);
                JsHttpRequestCallback httpRequestCallback =
                        new JsHttpRequestCallback.Builder()
                                .setCallback(callback)
                                .setSuccess(isSuccess)
                                .setStatusCode(isSuccess ? 200 : httpStatusCode)
                                .setResponseKey(key)
                                .setErrorMsg(msg)
                                .setJsBridge(getJsBridge())
                                .createJsCallback();
                httpRequestCallback.makeJavascript();
                evaluateJsCallback(httpRequestCallback);
                XLLog.d("JsInterface", "xlHttpRequestRaw end isSuccess = " + isSuccess + " --url=" + url);
            }
        });

        XLLog.v("JsInterface", "xlHttpRequestRaw: " + builder);
        sJsHttpClient.addRequestBuilder(builder);
    }

    /**
     * event:{
     * reportPlat : 0/1/2, // 0=kibana+hubble, 1=hubble, 2=kibana
     * hubbleEventId : id,
     * hubbleAttribute1 : ""
     * }
     */
    protected void xlReportStatistics(final JSONObject arguments, final String callback) {
        // Re-parses the arguments' string form into a separate JSONObject before reading it.
        final String argumentsString = arguments.toString();
        XLLog.d("HtmlReporter", "handleHtmlReport=" + argumentsString);
        try {
            JSONObject jsonObject = new JSONObject(argumentsString);
            // A missing reportPlat reads as 0 and reports to all platforms. Values other than 0, 1
            // or 2 build the event but report nothing; for example, 3 sends nothing.
            final int reportPlat = jsonObject.optInt("reportPlat");
            final String hubbleEventId = jsonObject.optString("hubbleEventId");
            final String attribute1 = jsonObject.optString("hubbleAttribute1");
            final StatEvent statEvent = HubbleEventBuilder.build(hubbleEventId, attribute1);
            final JSONObject extData = jsonObject.optJSONObject("hubbleExData");
            if (extData != null) {
                Iterator<String> iterator = extData.keys();
                while (iterator.hasNext()) {
                    String exDataKey = iterator.next();
                    // JSON nulls and empty strings are skipped. Other values go in as their string
                    // form, so a number 5 is added as "5".
                    if (!extData.isNull(exDataKey)) {
                        String exDataString = extData.optString(exDataKey);
                        if (!TextUtils.isEmpty(exDataString)) {
                            statEvent.add(exDataKey, exDataString);
                        }
                    }
                }
            }
            XLLog.d("HtmlReporter", "statEvent=" + statEvent);
            // With no analytics instance the built event is dropped silently.
            if (ThunderAnalytics.getInstance() == null) {
                return;
            }
            if (reportPlat == 0) {
                ThunderAnalytics.getInstance().reportEventToAll(statEvent);
            } else if (reportPlat == 1) {
                ThunderAnalytics.getInstance().reportEventToHubble(statEvent);
            } else if (reportPlat == 2) {
                ThunderAnalytics.getInstance().reportEventToKibana(statEvent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void xlGetConfig(final JSONObject arguments, final String callback) {
        // An empty key ends the call without a callback.
        final String key = arguments.optString("key");
        if (TextUtils.isEmpty(key)) {
            return;
        }
        XLLog.d("JSInterface", "xlGetConfig: " + key);
        final Map<String, Object> result = new HashMap<>(3);
        final SharedPreferences sp = getJsBridgeSharedPreferences();
        // An absent key reads as "", and hasKey lets the page tell a stored empty value from a
        // missing one.
        String value = sp.contains(key) ? sp.getString(key, "") : "";
        result.put("key", key);
        result.put("value", value);
        result.put("hasKey", sp.contains(key));
        callback(callback, result);
    }

    private static SharedPreferences getJsBridgeSharedPreferences() {
        return XLApplicationBase.getContext().getSharedPreferences(JS_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Never calls back to the page. A missing value is stored as "", because optString returns
     * that by default.
     */
    protected void xlSetConfig(final JSONObject jsonObject, final String callback) {
        final String key = jsonObject.optString("key");
        String value = jsonObject.optString("value");
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // Values over 16384 characters (4096 * 4) are cut to their first 16384; for example, a
        // 20000-character value keeps characters 0 to 16383.
        if (!TextUtils.isEmpty(value) && value.length() > 4096 * 4) {
            value = value.substring(0, 4096 * 4);
        }
        XLLog.d("JSInterface", "xlSetConfig: " + key + " : " + value);
        SharedPreferences sp = getJsBridgeSharedPreferences();
        // apply() writes to disk asynchronously, but a later xlGetConfig in the same process
        // already sees the new value.
        sp.edit().putString(key, value).apply();
    }

    protected void xlGetWebCookie(final JSONObject arguments, final String callback) {
        final String urlKey = "url";
        final String url = arguments.optString(urlKey);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // A cookie is returned only when the url belongs to the page's own host; any other url, or
        // a null from CookieManager, gives "".
        final String cookie = JsUtils.isPageHost(getJsBridge(), url)
                ? CookieManager.getInstance().getCookie(url) : null;
        final Map<String, Object> result = new HashMap<>(2);
        result.put(urlKey, url);
        result.put("cookie", cookie == null ? "" : cookie);
        // Built and evaluated directly here, without the undefined-id and destroyed checks that
        // callback() applies.
        JsCallback callback2 = new JsCallback(callback);
        callback2.setCallbackParam(result);
        callback2.makeJavascript();
        evaluateJsCallback(callback2);
    }

}
