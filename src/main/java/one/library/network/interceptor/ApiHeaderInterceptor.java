/*
 * Adds three kinds of headers to each outgoing OkHttp request before passing it on: an
 * Accept-Language header from the default locale, a Host header looked up from a URL-fragment
 * table, and, when enabled, a Cookie header. The host table is read once from the network handler
 * in the constructor and reused for every request. The cookie value comes from the handler's
 * stored cookie string when present; otherwise it is built from separate handler fields on each
 * request.
 */
package one.library.network.interceptor;

import android.os.Build;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import one.library.network.OneNetwork;
import one.library.network.util.OneNetworkField;

/**
 * 描述: Api网络请求Header拦截器
 */
public final class ApiHeaderInterceptor implements Interceptor {

    private static final String COOKIES_KEY = "Cookie";
    private static final String HOST_KEY = "Host";
    private static final String LANGUAGE_KEY = "Accept-Language";


    /**
     * Maps a URL fragment to the Host value to send; captured at construction, so later changes to
     * the handler's configuration are not seen by this instance.
     */
    private Map<String, String> mHosts;
    /**
     * When false, no Cookie header is added and getCookie is never called.
     */
    private boolean mSetCookie;

    public ApiHeaderInterceptor(boolean isSetCookie) {
        mHosts = OneNetwork.getInstance().getNetworkHandler().configHosts();
        this.mSetCookie = isSetCookie;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        //请求头 - 设置语言
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later the full BCP 47 tag is sent (for example "zh-CN"); older
            // versions send only the language code ("zh").
            builder.header(LANGUAGE_KEY, Locale.getDefault().toLanguageTag());
        } else {
            // header replaces any Accept-Language already on the request, unlike the addHeader
            // calls below, which append.
            builder.header(LANGUAGE_KEY, Locale.getDefault().getLanguage());
        }
        //请求头 - 设置Host
        String url = request.url().toString();
        // The full URL string is matched, so a key can match anywhere in scheme, host, path or
        // query.
        final String host = getHost(url);
        if (!TextUtils.isEmpty(host)) {
            // addHeader appends, so a Host header already on the request stays alongside this one.
            builder.addHeader(HOST_KEY, host);
        }
        //请求头 - 设置Cookie
        if (mSetCookie) {
            // Added even when getCookie returns an empty string, giving a Cookie header with an
            // empty value.
            builder.addHeader(COOKIES_KEY, getCookie());
        }
        return chain.proceed(builder.build());
    }


    /**
     * 获取请求的Host
     */
    private String getHost(String url) {
        // Returns null (no Host header) when the handler supplied no host table.
        if (url == null || mHosts == null) {
            return null;
        }
        // The first key found inside the URL wins; when several keys match, the map's iteration
        // order decides which value is used.
        for (String key : mHosts.keySet()) {
            if (url.contains(key)) {
                return mHosts.get(key);
            }
        }
        return null;
    }

    /**
     * 获取请求的Cookie
     */
    private String getCookie() {
        // 如果Cookie为空的时候创建cookie
        String cookie = OneNetwork.getInstance().getNetworkHandler().getFieldString(OneNetworkField.COOKIES);
        // A non-empty stored cookie string is sent unchanged and the per-field values below are
        // ignored.
        if (!TextUtils.isEmpty(cookie)) {
            return cookie;
        }
        StringBuilder stringBuilder = new StringBuilder();
        //来源
        String origin = OneNetwork.getInstance().getNetworkHandler().getFieldString(OneNetworkField.COOKIE_ORIGIN);
        //登录用户编码
        String userId = OneNetwork.getInstance().getNetworkHandler().getFieldString(OneNetworkField.COOKIE_USERID);
        //当前用户登录的sessionId
        String sessionId = OneNetwork.getInstance().getNetworkHandler().getFieldString(OneNetworkField.COOKIE_SESSIONID);
        //应用ID
        String appId = OneNetwork.getInstance().getNetworkHandler().getFieldString(OneNetworkField.COOKIE_APPID);
        //业务系统名称
        String appName = OneNetwork.getInstance().getNetworkHandler().getFieldString(OneNetworkField.COOKIE_APPNAME);
        //当前用户登录时使用的设备号
        String deviceId = OneNetwork.getInstance().getNetworkHandler().getFieldString(OneNetworkField.COOKIE_DEVICEID);
        //信用Key
        String creditKey = OneNetwork.getInstance().getNetworkHandler().getFieldString(OneNetworkField.COOKIE_CREDITKEY);
        // Each non-empty field adds "name=value;" in a fixed order and empty fields are skipped,
        // so origin "app" and userId "42" with all others empty give "origin=app;userid=42;", and
        // all fields empty give "".
        if (!TextUtils.isEmpty(origin)) {
            stringBuilder.append("origin=");
            stringBuilder.append(origin);
            stringBuilder.append(";");
        }
        if (!TextUtils.isEmpty(userId)) {
            stringBuilder.append("userid=");
            stringBuilder.append(userId);
            stringBuilder.append(";");
        }
        if (!TextUtils.isEmpty(sessionId)) {
            stringBuilder.append("sessionid=");
            stringBuilder.append(sessionId);
            stringBuilder.append(";");
        }
        if (!TextUtils.isEmpty(appId)) {
            stringBuilder.append("appid=");
            stringBuilder.append(appId);
            stringBuilder.append(";");
        }

        if (!TextUtils.isEmpty(appName)) {
            stringBuilder.append("appName=");
            stringBuilder.append(appName);
            stringBuilder.append(";");
        }
        if (!TextUtils.isEmpty(deviceId)) {
            stringBuilder.append("deviceid=");
            stringBuilder.append(deviceId);
            stringBuilder.append(";");
        }
        if (!TextUtils.isEmpty(creditKey)) {
            stringBuilder.append("creditkey=");
            stringBuilder.append(creditKey);
            stringBuilder.append(";");
        }
        return stringBuilder.toString();
    }
}
