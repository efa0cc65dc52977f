/*
 * Abstract contract an auth client relies on for tokens: it names the authorize and refresh
 * endpoints and the token header key, and detects token errors in responses. It also parses token
 * responses into AuthInfo and builds the signed token request that reports back through the
 * callback.
 */
package com.xl.basic.network.auth.internal;

import com.android.volley.VolleyError;
import com.xl.basic.network.auth.api.AbsRequestClient;
import com.xl.basic.network.auth.api.AuthInfo;
import com.xl.basic.network.auth.request.SigJsonObjectRequestImpl;

import java.util.Map;

import org.json.JSONObject;

public abstract class AuthProtocol {
    public abstract <T extends Object> VolleyError checkAuthTokenError(T response, String url, Map<String, String> params);


    public abstract String getProductChristisRefreshApi();

    public abstract String getProductChristisAuthorizeApi();

    public abstract String getAuthTokenHeaderKey();

    public abstract AuthInfo parseAuthTokenResponse(JSONObject rspData);

    public abstract SigJsonObjectRequestImpl buildAuthTokenRequest(String url, boolean isRefresh, String refreshTokenValue, AuthClientBase.TokenRequestCallback callback, AbsRequestClient requestClient);
}
