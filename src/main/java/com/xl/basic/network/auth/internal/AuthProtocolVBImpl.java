/*
 * Implements a second auth-token protocol variant with the same request-building steps as the
 * other one, but the token travels only in the X-XL-Auth header and the body is always "{}". A
 * successful response with code 0 becomes AuthInfo from its "data" object. Only code 201 in an
 * ordinary response counts as a token error; its message comes from "result", and the resulting
 * VolleyError wraps an AuthTokenError without setting the refresh flag or attaching a response
 * body.
 */
package com.xl.basic.network.auth.internal;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.xl.basic.network.auth.api.AbsRequestClient;
import com.xl.basic.network.auth.api.AuthInfo;
import com.xl.basic.network.auth.api.AuthTokenError;
import com.xl.basic.network.auth.request.SigJsonObjectRequestImpl;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthProtocolVBImpl extends AuthProtocol {

    private static final String API_TOKEN_AUTHORIZE = "/christis/app/authorize";
    private static final String API_TOKEN_REFRESH = "/christis/app/refresh";

    @Override
    public SigJsonObjectRequestImpl buildAuthTokenRequest(String url, boolean includeSession,
                                                             String token, AuthClientBase.TokenRequestCallback callback, AbsRequestClient rc) {
        // The body is fixed at "{}", so the token is sent only through the header added below.
        SigJsonObjectRequestImpl request = new SigJsonObjectRequestImpl(Request.Method.POST, url, "{}",
                callback, callback, rc.authClient().getSignature(), rc);
        request.setShouldCache(false);
        request.setShouldCheckTokenError(false); // 刷新自身，不需要再进行检查 Token 错误
        String valueAuthToken;
        // A null token is sent as an empty header value rather than leaving the header out.
        if (token == null) {
            valueAuthToken = "";
        } else {
            valueAuthToken = token;
        }
        request.putHeader(getAuthTokenHeaderKey(), valueAuthToken);
        // Strips session and user headers for token requests made without a session; failures are
        // swallowed and the request is still returned.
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
        // Only code 0 yields AuthInfo; a missing code reads as -1 and returns null.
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
        // Any code other than 201 returns null, so the response passes through as a normal result.
        switch (errorCode) {
            case 201:
                String errorResult = token_error.optString("result");
                AuthTokenError clientError = new AuthTokenError("Server Error: Auth token code " + errorCode + " - " + errorResult);
                clientError.setCode(errorCode);
                clientError.setUrl(url);
                if (requestHeaders != null) {
                    clientError.setToken(requestHeaders.get(getAuthTokenHeaderKey()));
                }
                return new VolleyError(clientError);
        }
        return null;
    }

    /**
     * Parses a JSONObject or a String that contains "code"; anything else, or JSON without a
     * "code" key, gives null.
     */
    private static <T> JSONObject parseTokenErrorResponse(T response) {
        JSONObject joResponse = null;
        if (response instanceof JSONObject) {
            joResponse = (JSONObject) response;
        } else if (response instanceof String) {
            String string = (String) response;
            if (string.contains("code")) {
                try {
                    joResponse = new JSONObject(string);
                } catch (JSONException e) {
                }
            }
        }
        if (joResponse != null && joResponse.has("code")) {
            return joResponse;
        }
        return null;
    }

    @Override
    public String getAuthTokenHeaderKey() {
        return "X-XL-Auth";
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
