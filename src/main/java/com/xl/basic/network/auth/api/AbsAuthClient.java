/*
 * Abstract contract for an auth-token client. It declares operations to read and update the
 * current AuthInfo and its Signature, to check responses for token errors, to refresh or authorize
 * tokens, to hold blocked AuthRequests, and to add auth headers to Volley requests. Listener
 * interfaces report AuthInfo updates and AuthTokenError events. LoginTokenManager reports whether
 * a token or AuthInfo records a user identity. Implementations define all behaviour and call
 * order; nothing is enforced here.
 */
package com.xl.basic.network.auth.api;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xl.basic.network.auth.request.AuthRequest;
import com.xl.basic.network.auth.signature.Signature;

import java.util.Map;

import org.json.JSONObject;

public abstract class AbsAuthClient {
    public abstract void init();

    public abstract boolean isAuthTokenEnable();

    public abstract void updateAuthInfo(AuthInfo authInfo);
    public abstract String getAuthToken();
    public abstract Signature getSignatureOrDefault();

    public abstract Signature getSignature();
    public abstract AuthInfo getCurrentAuthInfo();

    /**
     * Generic over the raw response data, so one check can serve any response type. The result is
     * a VolleyError judged from that data, the request URL and the response headers.
     */
    public abstract <T> VolleyError checkAuthTokenError(T rawData, String url, Map<String, String> headers);

    public abstract void handleRequestAuthTokenError(VolleyError error);

    public abstract boolean isRequestingToken();

    public abstract void addBlockedRequest(AuthRequest<?> request);

    // 请求自动刷新 Auth Token
    public abstract void requestTokenRefresh();

    /**
     * The two flags mark a first refresh and a backup refresh; what each changes is left to
     * implementations.
     */
    public abstract void refreshAuthToken(boolean first, boolean backup);

    public abstract void requestAuthorize();

    public abstract void prepareAuthHeadersForRequest(Request<?> request);

    public abstract void checkBindDeviceIdChange();

    public abstract void addAuthTokenErrorListener(AuthTokenErrorListener listener);
    public abstract void removeAuthTokenErrorListener(AuthTokenErrorListener listener);

    /**
     * Protected here, unlike the public getter in AbsRequestClient, so only subclasses and this
     * package reach the resolver through the auth client.
     */
    protected abstract ApiUriResolver getApiUriResolver();

    public interface AuthInfoUpdateListener {
        /**
         * The reason string comes with the new AuthInfo, so a listener can tell why the info
         * changed.
         */
        void onUpdateAuthInfo(AuthInfo authInfo, String reason);
    }

    public abstract void addAuthInfoUpdateListener(AuthInfoUpdateListener listener);
    public abstract void removeAuthInfoUpdateListener(AuthInfoUpdateListener listener);

    public abstract LoginTokenManager getLoginTokenManager();


    public interface LoginTokenManager {
        /**
         * 当前 Token 已记录用户身份
         */
        boolean isTokenExistsUserId(String token);

        /**
         * 当前 AuthInfo 已记录用户身份
         */
        boolean isExistsAuthInfoUserId(AuthInfo authInfo);

        /**
         * 更新 Token 登录状态
         * @param authInfo AuthInfo
         */
        void updateTokenLoginStatus(AuthInfo authInfo);
    }

    public interface AuthTokenErrorListener {
        void onAuthTokenError(AuthTokenError error);
    }

    /**
     * Uses Volley method constants such as Request.Method.POST; results come back through the
     * JSONObject listener or the error listener.
     */
    public abstract void requestLoginApi(int method, String api,
                                         JSONObject jsonRequest,
                                         Response.Listener<JSONObject> listener,
                                         Response.ErrorListener errorListener);

    /**
     * Same as the overload above but also takes a sign string.
     */
    public abstract void requestLoginApi(int method, String api, JSONObject jsonRequest,
                                         Response.Listener<JSONObject> listener,
                                         Response.ErrorListener errorListener, String sign);


}
