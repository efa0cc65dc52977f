package com.dallerel.android.xlbasic;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.xl.basic.coreutils.application.XLApplicationBase;
import com.xl.basic.coreutils.log.XLLog;
import com.xl.basic.network.ThunderNetworkClient;
import com.xl.basic.network.auth.api.AbsAuthClient;
import com.xl.basic.network.auth.api.AuthInfo;
import com.xl.basic.network.auth.api.AuthTokenError;
import com.xl.basic.network.auth.internal.AuthProtocolTPImpl;
import com.xl.basic.network.auth.request.RequestUtils;
import com.xl.basic.network.thunderserver.request.ClientRequestManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's view of the auth client of the teenpatti network client: its token and headers,
 * login requests whose answers carry a new token, URL signing for pages, and the auth token
 * errors of responses (a kick-out is recorded and broadcast to the kick-out dialog).
 */
public class XLAuthClientManager implements AbsAuthClient.AuthTokenErrorListener {

    private static final String TAG = "XLAuthClientManager";

    /** The broadcast LoginKickoutFragment listens for. */
    public static final String ACTION_LOGIN_KICK_OUT = "com.dallerel.android.core.ACTION_LOGIN_KICK_OUT";

    /**
     * Poll interval, in ms, of checkAndWaitTokenRefresh.
     */
    private static final long WAIT_TOKEN_CHECK_INTERVAL = 50;

    /**
     * Waiting tasks are posted here, so they always run on the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /** Time (ms) of the last kick-out error, 0 when none. */
    private volatile long mKickOutRecord = 0;

    private XLAuthClientManager() {
    }

    /**
     * The holder class creates the instance on the first call, and class initialisation makes that
     * happen once.
     */
    public static XLAuthClientManager getInstance() {
        return InstanceHolder.sInstance;
    }

    public ClientRequestManager getClient() {
        return ThunderNetworkClient.getClient();
    }

    private AbsAuthClient authClient() {
        return getClient().authClient();
    }

    /**
     * The current auth token, or "" when there is none.
     */
    public String getCurrentAuthToken() {
        String token = authClient().getAuthToken();
        // Never null: no token gives "".
        return token == null ? "" : token;
    }

    /**
     * The current auth info (token, signature key, times, user...) as JSON; empty when none.
     */
    public JSONObject getAuthClientInfo() {
        AuthInfo authInfo = authClient().getCurrentAuthInfo();
        // Never null: no auth info gives an empty object.
        return authInfo == null ? new JSONObject() : authInfo.toJson();
    }

    /**
     * Takes an auth info given by a login answer or a page; one without token or signature key
     * is ignored.
     */
    public void updateAuthClientInfo(JSONObject authClientInfo) {
        AuthInfo authInfo = AuthInfo.parseFromJson(authClientInfo);
        if (authInfo != null) {
            authClient().updateAuthInfo(authInfo);
        }
    }

    /**
     * The headers every request of the client carries, as JSON.
     */
    public JSONObject getAuthRequestHeaders() {
        JSONObject json = new JSONObject();
        // The headers are built again on each call, so they reflect the client's current state.
        for (Map.Entry<String, String> entry : getClient().headers().build().entrySet()) {
            try {
                // A failing entry is logged and skipped; the rest are still copied.
                json.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                XLLog.e(TAG, "getAuthRequestHeaders: " + e);
            }
        }
        return json;
    }

    public boolean isCurrentTokenExistsUserId() {
        // With no token this checks "".
        return authClient().getLoginTokenManager().isTokenExistsUserId(getCurrentAuthToken());
    }

    /**
     * Runs the task on the main thread once no token request is in flight.
     */
    public void checkAndWaitTokenRefresh(final Runnable runnable) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The task never runs inside this call, even with no request in flight. The check
                // repeats every 50 ms for as long as a token request lasts.
                if (authClient().isRequestingToken()) {
                    mMainHandler.postDelayed(this, WAIT_TOKEN_CHECK_INTERVAL);
                } else {
                    runnable.run();
                }
            }
        });
    }

    /**
     * Asks for a token bound to the login, unless a valid one was restored.
     */
    public void refreshLoginToken() {
        authClient().refreshAuthToken(false, true);
    }

    public long getKickOutRecord() {
        return mKickOutRecord;
    }

    /**
     * Signs url (query, or body for POST/PUT) with the current token's key, else the product's.
     */
    public String signAuthUrl(String url, String method, String body) {
        return authClient().getSignatureOrDefault().signUrl(url, method, body);
    }

    /**
     * Sends a login request (JSON body) to api; its answer goes to callback.
     */
    public void performLoginApiRequest(String api, String method, String body, String extraHeaders,
                                       final IAuthRequestCallback callback) {
        JSONObject jsonBody;
        try {
            // A null or empty body sends {}. Invalid JSON reports a ParseError to the callback and
            // sends nothing.
            jsonBody = TextUtils.isEmpty(body) ? new JSONObject() : new JSONObject(body);
        } catch (JSONException e) {
            XLLog.e(TAG, "performLoginApiRequest: " + e);
            callback.callWithResponseError(new ParseError(e));
            return;
        }
        String url = new TPAuthApiUri(api).toString();
        // POST is the fallback method given to methodOf, and a null extraHeaders is sent as "".
        authClient().requestLoginApi(RequestUtils.methodOf(method, Request.Method.POST), url, jsonBody,
                callback::callWithResponse, callback::callWithResponseError,
                extraHeaders == null ? "" : extraHeaders);
    }

    @Override
    public void onAuthTokenError(AuthTokenError error) {
        XLLog.d(TAG, "onAuthTokenError: " + error);
        // A kick-out records its time for getKickOutRecord and notifies the kick-out dialog.
        if (error.getCode() == AuthProtocolTPImpl.AUTH_TOKEN_KICKOUT) {
            mKickOutRecord = System.currentTimeMillis();
            // A local broadcast, so only receivers registered in this process get it.
            LocalBroadcastManager.getInstance(XLApplicationBase.getContext())
                    .sendBroadcast(new Intent(ACTION_LOGIN_KICK_OUT));
        } else if (error.getCode() == AuthProtocolTPImpl.AUTH_TOKEN_INVALID) {
            // The login state of the token is gone: ask for a new token.
            authClient().requestAuthorize();
        }
    }

    private static class InstanceHolder {
        static final XLAuthClientManager sInstance = new XLAuthClientManager();
    }
}
