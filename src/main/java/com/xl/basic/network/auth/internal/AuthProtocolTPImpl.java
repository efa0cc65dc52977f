/*
 * Implements one auth-token protocol variant: it builds the signed POST that creates or refreshes
 * a token, turns a successful token response into AuthInfo, and spots token failures in ordinary
 * API responses. The token travels in both the JSON body, under "authentication", and the
 * X-Auth-Token header. A detected failure becomes a VolleyError whose cause is an AuthTokenError
 * carrying the code, URL and sent token. Only code 50315 marks that error as needing the token to
 * be dropped and refreshed; 50301 and 50307 yield an error without that flag.
 */
package com.xl.basic.network.auth.internal;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.xl.basic.network.auth.api.AbsRequestClient;
import com.xl.basic.network.auth.api.AuthInfo;
import com.xl.basic.network.auth.api.AuthTokenError;
import com.xl.basic.network.auth.request.SigJsonObjectRequestImpl;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthProtocolTPImpl extends AuthProtocol {
    private static final String API_TOKEN_AUTHORIZE = "/api/game_christis/app/create";
    private static final String API_TOKEN_REFRESH = "/api/game_christis/app/refresh";

    // auth token code error
    public static final int AUTH_TOKEN_EXPIRED = 50315; // 需要刷新auth token的错误码
    public static final int AUTH_TOKEN_INVALID = 50301; // 需要换登录态的错误码
    public static final int AUTH_TOKEN_KICKOUT = 50307; // 账号被挤掉

    @Override
    public SigJsonObjectRequestImpl buildAuthTokenRequest(String url, boolean includeSession,
                                                             String token, AuthClientBase.TokenRequestCallback callback, AbsRequestClient rc) {
        JSONObject jo = new JSONObject();
        // A null or empty token leaves the body as "{}"; the token still goes in the header below.
        if (!TextUtils.isEmpty(token)) {
            try {
                jo.put("authentication", token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        SigJsonObjectRequestImpl request = new SigJsonObjectRequestImpl(Request.Method.POST, url, jo.toString(),
                callback, callback, rc.authClient().getSignature(), rc);
        request.setShouldCache(false);
        request.setShouldCheckTokenError(false); // 刷新自身，不需要再进行检查 Token 错误
        String valueAuthToken;
        // A null token becomes an empty string, so the header key is always present on the
        // request.
        if (token == null) {
            valueAuthToken = "";
        } else {
            valueAuthToken = token;
        }
        request.putHeader(getAuthTokenHeaderKey(), valueAuthToken);
        // Removal works on the map getHeaders returns, and any failure is swallowed so the request
        // is still returned with those headers left in place.
        if (!includeSession) {
            try {
                Map header = request.getHeaders();
                header.remove("Session-Id");
                header.remove("User-Id");
            } catch (Throwable e) {
            }
        }
        return request;
    }

    @Override
    public AuthInfo parseAuthTokenResponse(JSONObject response) {
        // A missing or non-numeric code reads as -1, so only an explicit 0 yields AuthInfo; any
        // other code returns null.
        int code = response.optInt("code", -1);
        if (code == 0) {
            return AuthInfo.parseFromJson(response.optJSONObject("data"));
        }
        return null;
    }

    @Override
    public <T> VolleyError checkAuthTokenError(T response, String url, Map<String, String> requestHeaders) {
        JSONObject token_error = parseTokenErrorResponse(response);
        if (token_error == null) {
            return null;
        }
        int errorCode = token_error.optInt("code");
        // Only the three token codes go on; any other code, including 0, returns null and the
        // response is handled as normal.
        switch (errorCode) {
            case AUTH_TOKEN_EXPIRED:
            case AUTH_TOKEN_INVALID:
            case AUTH_TOKEN_KICKOUT:
                //正常
                break;
            default:
                return null;
        }
        String errorResult = token_error.optString("msg");
        AuthTokenError clientError = new AuthTokenError("Server Error: Auth token code " + errorCode + " - " + errorResult);
        clientError.setCode(errorCode);
        clientError.setUrl(url);
        if (requestHeaders != null) {
            clientError.setToken(requestHeaders.get(getAuthTokenHeaderKey()));
        }
        if (errorCode == AUTH_TOKEN_EXPIRED) {
            clientError.setNeedDeprecateAndRefreshToken(true);
        } else {
            clientError.setNeedDeprecateAndRefreshToken(false);
        }
        // The server JSON is re-encoded as UTF-8 and used as the error's response body; if
        // encoding fails, networkResponse stays null.
        NetworkResponse networkResponse = null;
        try {
            networkResponse = new NetworkResponse(token_error.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Any exception while building this error falls back to a VolleyError that wraps
        // clientError directly, so callers still find the AuthTokenError as the cause.
        try {
            VolleyError error = new VolleyError(networkResponse);
            error.initCause(clientError);
            return error;
        } catch (Exception ex) {
        }
        return new VolleyError(clientError);
    }

    /**
     * Accepts a JSONObject or a String; a String is parsed only if it contains "code", parse
     * failures are ignored, and the result is returned only when it has a "code" key, otherwise
     * null.
     */
    private static <T> JSONObject parseTokenErrorResponse(T response) {
        JSONObject jo = null;
        if (response instanceof JSONObject) {
            jo = (JSONObject) response;
        } else if (response instanceof String) {
            String string = (String) response;
            if (string.contains("code")) {
                try {
                    jo = new JSONObject(string);
                } catch (JSONException e) {
                }
            }
        }
        if (jo != null && jo.has("code")) {
            return jo;
        }
        return null;
    }

    @Override
    public String getAuthTokenHeaderKey() {
        return "X-Auth-Token";
    }

    @Override
    public String getProductChristisAuthorizeApi() {
        return API_TOKEN_AUTHORIZE;
    }

    @Override
    public String getProductChristisRefreshApi() {
        return API_TOKEN_REFRESH;
    }
}
