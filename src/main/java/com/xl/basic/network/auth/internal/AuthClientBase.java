/*
 * Keeps an auth token for a product's API requests: it restores the token from a per-product JSON
 * file, fetches or refreshes it from the server, and puts it into request headers. init starts a
 * background read of the cached file. refreshAuthToken, requestAuthorize and requestTokenRefresh
 * move the network call off the main thread and, when API resolution is on, wait for the resolve
 * config first. Every accepted token goes through updateCurrentAuthInfo, which records the token
 * it replaced, saves it, cancels queued change calls for that replaced token and notifies
 * listeners. Token errors reported by requests become ChangeTokenCall objects, debounced in a 500
 * ms window before one refresh or authorize runs. Requests handed to addBlockedRequest wait in a
 * queue until a token request ends.
 */
package com.xl.basic.network.auth.internal;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xl.basic.coreutils.android.AndroidUtil;
import com.xl.basic.coreutils.application.XLApplicationBase;
import com.xl.basic.coreutils.concurrent.XLThreadPool;
import com.xl.basic.coreutils.date.DateUtil;
import com.xl.basic.coreutils.io.FileUtil;
import com.xl.basic.coreutils.log.XLLog;
import com.xl.basic.network.auth.api.AbsAuthClient;
import com.xl.basic.network.auth.api.AbsRequestClient;
import com.xl.basic.network.auth.api.ApiUriResolver;
import com.xl.basic.network.auth.api.AuthInfo;
import com.xl.basic.network.auth.api.AuthTokenError;
import com.xl.basic.network.auth.api.ClientSettings;
import com.xl.basic.network.auth.request.AuthRequest;
import com.xl.basic.network.auth.request.SigJsonObjectRequestImpl;
import com.xl.basic.network.auth.signature.Signature;
import com.xl.basic.network.thunderserver.request.RequestLike;
import com.xl.basic.network.volley.RequestExt;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * isAuthTokenEnable returns true here. A subclass that overrides it to return false turns off
 * token lookup, signatures, auth headers and token error handling.
 */
public abstract class AuthClientBase extends AbsAuthClient {

    // 无有效令牌时写入请求header的占位值
    public static final String INVALID_AUTH_TOKEN = "00000000-0000-0000-0000-000000000000";

    public static final String TAG = AuthClientBase.class.getSimpleName();

    /**
     * Built once on first use by sendChangeTokenCall and then reused, so the removeCallbacks call
     * inside it drops every other pending post of the same instance.
     */
    private Runnable mChangeTokenRunnable;

    /**
     * Built lazily by checkConsumeBlockedRequests and reused, so its removeCallbacks clears any
     * earlier posts still waiting in the 50 ms delay.
     */
    private Runnable mCheckConsumeBlockedRequestsRunnable;

    protected final ClientSettings mSettingsWrap;

    protected final AuthProtocol mAuthProtocol;

    /**
     * The token in use, assigned in this class only by updateCurrentAuthInfo.
     * handleRequestAuthTokenError can mark it deprecated in place. After that, getAuthToken and
     * getSignature return null, but getOldAuthToken still returns its token.
     */
    protected AuthInfo mCurrentAuthInfo;

    /**
     * Change-token calls that arrived within 500 ms of the previous one, waiting for the delayed
     * consumer.
     */
    protected final ConcurrentLinkedQueue<ChangeTokenCall> mChangeTokenCalls = new ConcurrentLinkedQueue<>();

    /**
     * Bound to the main looper, so the delayed change-token and blocked-request runnables start on
     * the main thread and pass their work to background executors.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Passed as isLogin to the authorize request. refreshAuthToken sets it from its caller, and
     * requestTokenAuthorizeImpl sets it to true after each authorize request is queued.
     */
    protected boolean mAuthorizeWithLoginInfo = false;

    /**
     * Set from the moment a token call is scheduled until its callback runs. changeTokenImpl skips
     * while it is set, so change calls that arrive in the meantime do not start a second request.
     */
    protected volatile AtomicBoolean mIsRequestingTokenApi = new AtomicBoolean(false);

    /**
     * Set while a login API request from requestLoginApi is in flight.
     */
    protected volatile AtomicBoolean mIsRequestingLoginApi = new AtomicBoolean(false);

    /**
     * Set from the start of the local read until a token is restored, fetched or given up. A read
     * that falls back to a server request keeps it set until that request answers.
     */
    protected volatile AtomicBoolean mIsLoadingToken = new AtomicBoolean(false);

    /**
     * Set by refreshAuthToken while the local file is still being read, so the reader requests a
     * token from the server if the file yields no valid one.
     */
    protected volatile AtomicBoolean mNeedRequestToken = new AtomicBoolean(false);

    /**
     * Set only while readLocalTokenImpl's background task runs.
     */
    protected volatile AtomicBoolean mIsReadingLocalToken = new AtomicBoolean(false);

    /**
     * Requests held until token work ends. consumeBlockedRequestsImpl drains them in FIFO order.
     */
    protected volatile ConcurrentLinkedQueue<AuthRequest<?>> mBlockedRequests = new ConcurrentLinkedQueue<>();

    /**
     * A copy-on-write list, so listeners can be added or removed while
     * notifyAuthInfoUpdateListener iterates.
     */
    private List<AbsAuthClient.AuthInfoUpdateListener> mAuthInfoUpdateListeners = new CopyOnWriteArrayList<>();

    protected AbsRequestClient mRequestClient;

    private LoginTokenManagerImpl mLoginTokenManager;

    /**
     * Time of the previous sendChangeTokenCall, used for the 500 ms debounce. It is updated on
     * every call, including calls that get queued, so a steady stream of calls under 500 ms apart
     * keeps queueing.
     */
    private long mLastChangeTokenCallTime = 0;

    private CopyOnWriteArrayList<AuthTokenErrorListener> mAuthTokenErrorListeners = new CopyOnWriteArrayList<>();

    /**
     * Guards init so the local token file is read at most once per instance.
     */
    private boolean initCalled = false;

    /**
     * requestClient may be replaced later through setRequestClient. getApiUriResolver and
     * requestManager always read whichever client is current.
     */
    public AuthClientBase(ClientSettings clientWrap, AuthProtocol authProtocol, AbsRequestClient requestClient) {
        mSettingsWrap = clientWrap;
        mAuthProtocol = authProtocol;
        mRequestClient = requestClient;
    }

    public AbsRequestClient getRequestClient() {
        return mRequestClient;
    }

    public void setRequestClient(AbsRequestClient requestFactory) {
        mRequestClient = requestFactory;
    }

    @Override
    protected ApiUriResolver getApiUriResolver() {
        // Delegates to the current request client, so a client must be set before any token URL is
        // built.
        return getRequestClient().getApiUriResolver();
    }

    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public void addAuthTokenErrorListener(AuthTokenErrorListener listener) {
        if (listener == null) {
            return;
        }

        mAuthTokenErrorListeners.add(listener);
    }

    @Override
    public void removeAuthTokenErrorListener(AuthTokenErrorListener listener) {
        if (listener == null) {
            return;
        }

        mAuthTokenErrorListeners.remove(listener);
    }

    @Override
    public boolean isRequestingToken() {
        // Counts a login API call and the local file read as token work, not only token API calls.
        // checkConsumeBlockedRequests waits on this result.
        return mIsRequestingTokenApi.get()
                || mIsLoadingToken.get()
                || mIsReadingLocalToken.get()
                || mIsRequestingLoginApi.get();
    }

    protected File getAuthInfoCacheFile() {
        // One file per product id. For example, product id 12 gives 12_xl_auth_token.json in the
        // app's files directory.
        String tokenFileName = mSettingsWrap.getProductId() + "_" + "xl_auth_token.json";
        return new File(XLApplicationBase.getApplicationContext().getFilesDir(), tokenFileName);
    }

    protected void saveAuthInfo(AuthInfo authInfo) {
        if (authInfo == null) {
            return;
        }
        File file = getAuthInfoCacheFile();
        XLLog.d(TAG, "saveAuthInfo: " + file.getName());
        // Overwrites the file, since append is false, with the JSON form of authInfo.
        FileUtil.writeTextToFile(file.getAbsolutePath(), authInfo.toJson().toString(), false);
    }

    protected void clearSavedAuthInfo() {
        File file = getAuthInfoCacheFile();
        XLLog.d(TAG, "clearSavedAuthInfo: " + file.getName());
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Returns null when the file text is empty or the JSON fails to parse. An AuthInfo that lacks
     * a token or signature key is still returned, but it is not marked as coming from local
     * storage.
     */
    protected AuthInfo readAuthInfo() {
        String text = FileUtil.readFileAsText(getAuthInfoCacheFile(), "UTF-8");
        AuthInfo authInfo = null;
        if (!TextUtils.isEmpty(text)) {
            try {
                JSONObject jsonObject = new JSONObject(text);
                authInfo = AuthInfo.parseFromJson(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            return null;
        }

        if (authInfo != null && !TextUtils.isEmpty(authInfo.getToken()) && !TextUtils.isEmpty(authInfo.getSignatureKey())) {
            // The from-local mark lets refreshAuthToken skip a server call while this token stays
            // valid.
            authInfo.setFromLocal(true);
        }

        return authInfo;
    }

    @Override
    public String getAuthToken() {
        // A missing, deprecated or disabled token yields null. Headers then fall back to
        // INVALID_AUTH_TOKEN, and sendChangeTokenCall treats the client as having no token.
        if (mCurrentAuthInfo == null || mCurrentAuthInfo.isDeprecated() || !isAuthTokenEnable()) {
            return null;
        }

        return mCurrentAuthInfo.getToken();
    }

    public boolean isAuthTokenValid() {
        // Same checks as getAuthToken, and also false for an empty token string.
        if (mCurrentAuthInfo == null || mCurrentAuthInfo.isDeprecated() || !isAuthTokenEnable()) {
            return false;
        }

        return !TextUtils.isEmpty(mCurrentAuthInfo.getToken());
    }

    /**
     * Unlike getAuthToken, this ignores deprecation and isAuthTokenEnable. A token marked
     * deprecated is still returned, so changeTokenImpl refreshes it instead of authorizing from
     * scratch, and requestTokenImpl sends it as the old token.
     */
    protected String getOldAuthToken() {
        if (mCurrentAuthInfo == null) {
            return null;
        }

        return mCurrentAuthInfo.getToken();
    }

    @Override
    public Signature getSignature() {
        if (mCurrentAuthInfo == null || mCurrentAuthInfo.isDeprecated() || !isAuthTokenEnable()) {
            return null;
        }

        return mCurrentAuthInfo.getSignature();
    }

    @Override
    public Signature getSignatureOrDefault() {
        // Without a usable token, falls back to a Signature built from the product's secret, so
        // the result is never null.
        Signature signature = getSignature();
        if (signature == null) {
            signature = new Signature(mSettingsWrap.getProductSignatureSecret());
        }

        return signature;
    }

    @Override
    public AuthInfo getCurrentAuthInfo() {
        return mCurrentAuthInfo;
    }

    @Override
    public void init() {
        // Only the first call does anything. The file read runs on the thread pool, so init
        // returns before any token is restored.
        if (initCalled) {
            return;
        }
        initCalled = true;
        readLocalTokenImpl();
    }

    @Override
    public void refreshAuthToken(boolean noCache, boolean isLogined) {

        // noCache goes straight to the server. Otherwise, a call made during the local read only
        // sets mNeedRequestToken, and the reader later authorizes with isLogined false whatever
        // this call passed. A valid token from the file is kept. A valid token from the server
        // still triggers a new authorize request.
        if (noCache) {
            // Direct AuthorizeApi
            mAuthorizeWithLoginInfo = isLogined;
            requestAuthorize();
            return;
        }

        if (mIsReadingLocalToken.get()) {
            mNeedRequestToken.set(true);
            return;
        }

        if (isAuthTokenValid() && mCurrentAuthInfo != null && mCurrentAuthInfo.isFromLocal()) {
            return;
        }

        mAuthorizeWithLoginInfo = isLogined;
        requestAuthorize();
    }

    @Override
    public void requestAuthorize() {
        // On the main thread, the flag is set before the hand-off so isRequestingToken and
        // changeTokenImpl see the request at once. Off the main thread, the call goes straight
        // through and the flag is set there.
        if (AndroidUtil.isCurrentInMainThread()) {
            mIsRequestingTokenApi.set(true);
            XLThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    requestTokenAuthorizeAndHostsImpl();
                }
            });
        } else {
            requestTokenAuthorizeAndHostsImpl();
        }
    }

    @Override
    public void requestTokenRefresh() {
        // Same main-thread hand-off as requestAuthorize, for the refresh endpoint.
        if (AndroidUtil.isCurrentInMainThread()) {
            mIsRequestingTokenApi.set(true);
            XLThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    requestTokenRefreshImpl();
                }
            });
        } else {
            requestTokenRefreshImpl();
        }
    }

    @Override
    public void addAuthInfoUpdateListener(AuthInfoUpdateListener listener) {
        // Null and duplicate listeners are ignored.
        if (listener == null) {
            return;
        }

        if (mAuthInfoUpdateListeners.contains(listener)) {
            return;
        }

        mAuthInfoUpdateListeners.add(listener);
    }

    @Override
    public void removeAuthInfoUpdateListener(AuthInfoUpdateListener listener) {
        if (listener == null) {
            return;
        }

        mAuthInfoUpdateListeners.remove(listener);
    }

    private void notifyAuthInfoUpdateListener(AuthInfo authInfo, String rawResponse) {
        if (mAuthInfoUpdateListeners.isEmpty()) {
            return;
        }

        // Iterates a snapshot, so a listener that removes itself does not change this round.
        List<AuthInfoUpdateListener> listeners = new ArrayList<>(mAuthInfoUpdateListeners);
        for (AuthInfoUpdateListener listener : listeners) {
            listener.onUpdateAuthInfo(authInfo, rawResponse);
        }
    }

    /**
     * Marks queued calls whose expired token is the one authInfo just replaced, so
     * consumeChangeTokenCalls skips them instead of asking for yet another token. For example,
     * calls queued for token A are cancelled once a response swaps A for B.
     */
    private void cancelChangeTokenCalls(AuthInfo authInfo) {
        synchronized (mChangeTokenCalls) {
            for (ChangeTokenCall call : mChangeTokenCalls) {
                if (Objects.equals(authInfo.getReplacedToken(), call.mExpireToken)) {
                    call.setCancelled(true);
                }
            }
        }
    }

    /**
     * Synchronized on this instance, as are sendChangeTokenCall and changeTokenImpl. authInfo must
     * not be null. The replaced token is set only when a previous token exists and differs from
     * the new one; otherwise authInfo keeps whatever replaced token it already carried.
     */
    protected synchronized void updateCurrentAuthInfo(AuthInfo authInfo, boolean save, String rawResponse) {
        AuthInfo old = mCurrentAuthInfo;
        if (old != null) {
            if (!Objects.equals(old.getToken(), authInfo.getToken())) {
                authInfo.setReplacedToken(old.getToken());
            }
        }

        XLLog.d(TAG, "updateCurrentAuthInfo: " + authInfo + " old: " + old);

        mCurrentAuthInfo = authInfo;

        getLoginTokenManager().updateTokenLoginStatus(mCurrentAuthInfo);

        if (save) {
            // The save runs later on the pool and writes whatever mCurrentAuthInfo is at that
            // moment, which may already be a newer token than authInfo.
            XLThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    if (mCurrentAuthInfo != null) {
                        saveAuthInfo(mCurrentAuthInfo);
                    }
                }
            });
        }
        cancelChangeTokenCalls(authInfo);

        notifyAuthInfoUpdateListener(mCurrentAuthInfo, rawResponse);
    }

    private void readLocalTokenImpl() {
        XLLog.d(TAG, "readLocalTokenImpl: start");
        // Both flags are set before the task is queued, so isRequestingToken is already true when
        // init returns.
        mIsReadingLocalToken.set(true);
        mIsLoadingToken.set(true);

        XLThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                AuthInfo authInfo = readAuthInfo();
                boolean restored = false;
                // A token that was set during the read takes priority over the file.
                if (authInfo != null && mCurrentAuthInfo == null) {
                    long nowSeconds = System.currentTimeMillis() / 1000;
                    // Times are in seconds. The cached token is used only if DateUtil.isTheSameDay
                    // puts its creation on the same day as now and its expiry is still ahead. For
                    // example, a token created at 23:00 that expires a day later is not restored
                    // when read at 01:00, even though it has not expired.
                    if (DateUtil.isTheSameDay(authInfo.getCreateAt(), nowSeconds) && nowSeconds < authInfo.getExpireAt()) {
                        restored = true;
                        // save is false because this data was just read from the file.
                        updateCurrentAuthInfo(authInfo, false, "");
                    }
                }

                // Cleared before deciding, so later refreshAuthToken calls stop deferring to this
                // read.
                mIsReadingLocalToken.set(false);
                XLLog.d(TAG, "readLocalTokenImpl: finish - " + mCurrentAuthInfo);

                if (!restored) {
                    // 本地令牌不可用时，按需请求新令牌

                    if (!isAuthTokenValid() && mNeedRequestToken.get()) {
                        // mIsLoadingToken stays set on this path; the authorize callbacks clear it
                        // and release held requests.
                        refreshAuthToken(true, false);
                    } else {
                        mIsLoadingToken.set(false);
                    }

                } else {
                    mIsLoadingToken.set(false);
                    // With a restored token, held requests are released, each rebuilt through
                    // build().
                    consumeBlockedRequests(false);
                }
            }
        });
    }

    @Override
    public void updateAuthInfo(AuthInfo authInfo) {

        // Info without a token or signature key is ignored. Accepted info is also written to the
        // cache file.
        if (authInfo == null || TextUtils.isEmpty(authInfo.getToken()) || TextUtils.isEmpty(authInfo.getSignatureKey())) {
            return;
        }

        updateCurrentAuthInfo(authInfo, true, "");
    }

    private String getAuthTokenHeaderKey() {
        return mAuthProtocol.getAuthTokenHeaderKey();
    }

    @Override
    public void requestLoginApi(int method, String url, JSONObject jsonBody, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        requestLoginApi(method, url, jsonBody, listener, errorListener, "");
    }

    @Override
    public void requestLoginApi(int method, String url, JSONObject jsonBody, final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener, String extraExtras) {
        XLLog.d(TAG, "requestLoginApi: " + url);
        // mIsRequestingLoginApi is set before queueing, so isRequestingToken holds blocked
        // requests back until the response. Both callbacks clear the flag before forwarding, then
        // schedule a blocked-request check.
        SigJsonObjectRequestImpl sigJsonObjectRequest = new SigJsonObjectRequestImpl(method, url, jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mIsRequestingLoginApi.set(false);
                listener.onResponse(response);
                checkConsumeBlockedRequests();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIsRequestingLoginApi.set(false);
                errorListener.onErrorResponse(error);
                checkConsumeBlockedRequests();
            }
        }, mRequestClient.authClient().getSignature(), mRequestClient);

        sigJsonObjectRequest.putHeaders(extraExtras);
        sigJsonObjectRequest.setShouldCache(false);
        mIsRequestingLoginApi.set(true);
        requestManager().addRequest(sigJsonObjectRequest);
    }

    /**
     * Direct Api
     */
    protected void requestTokenAuthorizeImpl() {
        // On success, held requests are re-sent as they are (sendImmediately true). On error they
        // are rebuilt with build() first. A response that parses to null still clears the flags
        // and releases held requests.
        final String url = getApiUriResolver().getProductApiUrl(mAuthProtocol.getProductChristisAuthorizeApi());
        mIsRequestingTokenApi.set(true);

        requestTokenImpl(url, mAuthorizeWithLoginInfo, "requestAuthorize", new TokenRequestCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                XLLog.d(TAG, "requestAuthorize - onErrorResponse: " + url + " error = " + error);

                mIsRequestingTokenApi.set(false);
                mIsLoadingToken.set(false);
                consumeBlockedRequests(false);
            }

            @Override
            public void onResponse(JSONObject response) {
                XLLog.d(TAG, "requestAuthorize - onResponse: " + url + " response = " + response);

                AuthInfo authInfo = mAuthProtocol.parseAuthTokenResponse(response);
                if (authInfo != null) {
                    if (TextUtils.isEmpty(authInfo.getBindDeviceId())) {
                        // getBindDeviceId resolves to this callback's own field, which
                        // requestTokenImpl fills with the device id at send time.
                        authInfo.setBindDeviceId(getBindDeviceId());
                    }
                    authInfo.setTokenOrigin("Server");
                    updateCurrentAuthInfo(authInfo, true, "");
                }

                // Clearing this ends any server request still pending from a local read.
                mNeedRequestToken.set(false);
                mIsRequestingTokenApi.set(false);
                mIsLoadingToken.set(false);
                consumeBlockedRequests(true);
            }
        });

        // Runs right after queueing, so later authorize calls that do not pass through
        // refreshAuthToken, such as those from changeTokenImpl, send isLogin true.
        mAuthorizeWithLoginInfo = true;
    }

    protected void requestTokenImpl(final String url, boolean isLogin, String logTag, TokenRequestCallback callback) {
        XLLog.d(TAG, logTag + ": " + url);
        mIsRequestingTokenApi.set(true);

        // Sends the current token as the old token even when it is deprecated, and turns off the
        // token-error check on this request.
        String oldToken = getOldAuthToken();
        SigJsonObjectRequestImpl request = mAuthProtocol.buildAuthTokenRequest(url, isLogin, oldToken, callback, mRequestClient);
        request.setShouldCache(false);
        request.setShouldCheckTokenError(false);

        // Set after the request is built but before it is queued, so the callback holds both
        // values before any response can arrive.
        callback.setOldToken(oldToken);
        callback.setBindDeviceId(getDeviceId());

        requestManager().addRequest(request);
    }

    @Override
    public void handleRequestAuthTokenError(VolleyError error) {
        // Acts only on a VolleyError whose cause is an AuthTokenError.
        if (error == null || !(error.getCause() instanceof AuthTokenError)) {
            return;
        }

        if (!isAuthTokenEnable()) {
            return;
        }

        AuthTokenError authTokenError = (AuthTokenError) error.getCause();

        XLLog.d(TAG, "handleRequestAuthTokenError - AuthTokenError: " + authTokenError);

        // Captured before listeners run, so the deprecation check below uses the token that was
        // current when the error arrived.
        AuthInfo currentAuthInfo = mCurrentAuthInfo;
        if (!mAuthTokenErrorListeners.isEmpty()) {
            for (AuthTokenErrorListener listener : mAuthTokenErrorListeners) {
                listener.onAuthTokenError(authTokenError);
            }
        }

        // The current token is deprecated and its file deleted only when the error names that same
        // token. A change call is sent for any error that asks for a refresh, even one naming an
        // older token; changeTokenImpl then skips it if that token was already replaced.
        if (authTokenError.isNeedDeprecateAndRefreshToken()) {
            if (currentAuthInfo != null && Objects.equals(currentAuthInfo.getToken(), authTokenError.getToken())) {
                currentAuthInfo.setDeprecated(true);
                XLThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        clearSavedAuthInfo();
                    }
                });
            }
            ChangeTokenCall tokenCall = new ChangeTokenCall();
            tokenCall.mExpireToken = authTokenError.getToken();
            sendChangeTokenCall(tokenCall);
        }
    }

    @Override
    public void prepareAuthHeadersForRequest(Request<?> request) {
        if (request == null) {
            return;
        }

        if (!isAuthTokenEnable()) {
            return;
        }

        String token = getAuthToken();
        // Only RequestExt requests get the header. Without a usable token the placeholder is sent,
        // so the header is always present.
        if (request instanceof RequestExt) {
            ((RequestExt) request).putHeader(getAuthTokenHeaderKey(), TextUtils.isEmpty(token) ? INVALID_AUTH_TOKEN : token);
        }
    }

    /**
     * Unlike prepareAuthHeadersForRequest, this leaves the header out when there is no token.
     * headers must not be null.
     */
    public void putAuthHeaders(Map<String, String> headers) {
        if (!isAuthTokenEnable()) {
            return;
        }

        String token = getAuthToken();
        if (!TextUtils.isEmpty(token)) {
            headers.put(getAuthTokenHeaderKey(), token);
        }
    }

    @Override
    public <T> VolleyError checkAuthTokenError(T realResponse, String rawResponse, Map<String, String> headers) {
        return mAuthProtocol.checkAuthTokenError(realResponse, rawResponse, headers);
    }

    protected void requestTokenAuthorizeAndHostsImpl() {
        // When the product API uses resolution, authorizes only after the resolve config step,
        // keeping mIsRequestingTokenApi set meanwhile so change calls are skipped.
        if (mSettingsWrap.isProductApiUseResolve() && mRequestClient != null) {
            mIsRequestingTokenApi.set(true);
            mRequestClient.requestApiResolveConfigIfNeed(new Runnable() {
                @Override
                public void run() {
                    requestTokenAuthorizeImpl();
                }
            });
        } else {
            requestTokenAuthorizeImpl();
        }
    }

    protected void requestTokenRefreshImpl() {
        // Any failure, whether an error response or an unparseable body, falls back to a full
        // authorize request, which then releases the held requests.
        final String url = getApiUriResolver().getProductApiUrl(mAuthProtocol.getProductChristisRefreshApi());

        mIsRequestingTokenApi.set(true);

        requestTokenImpl(url, true, "requestTokenRefresh", new TokenRequestCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                XLLog.d(TAG, "requestTokenRefresh - onErrorResponse: " + url + " error = " + error);
                mIsRequestingTokenApi.set(false);
                mIsLoadingToken.set(false);
                mNeedRequestToken.set(false);

                requestTokenAuthorizeImpl();
            }

            @Override
            public void onResponse(JSONObject response) {
                XLLog.d(TAG, "requestTokenRefresh - onResponse: " + url + " response = " + response);

                boolean success = false;
                AuthInfo authInfo = mAuthProtocol.parseAuthTokenResponse(response);
                if (authInfo != null) {
                    if (TextUtils.isEmpty(authInfo.getBindDeviceId())) {
                        authInfo.setBindDeviceId(getBindDeviceId());
                    }
                    authInfo.setTokenOrigin("Server");
                    updateCurrentAuthInfo(authInfo, true, "");
                    success = true;
                }

                mIsRequestingTokenApi.set(false);
                mIsLoadingToken.set(false);
                mNeedRequestToken.set(false);
                if (success) {
                    // A successful refresh rebuilds held requests, unlike a successful authorize,
                    // which sends them as they are.
                    consumeBlockedRequests(false);
                } else {
                    requestTokenAuthorizeImpl();
                }
            }
        });
    }

    @Override
    public void checkBindDeviceIdChange() {
        // Compares the device id bound to the token with the current one. On a mismatch it asks
        // for a change of the current token, which changeTokenImpl turns into a refresh when a
        // token exists.
        if (mCurrentAuthInfo == null) {
            return;
        }
        String oldDeviceId = mCurrentAuthInfo.getBindDeviceId();
        String newDeviceId = getDeviceId();
        if (!Objects.equals(oldDeviceId, newDeviceId)) {
            XLLog.d(TAG, "checkBindDeviceIdChange: " + newDeviceId + " old: " + oldDeviceId);
            ChangeTokenCall call = new ChangeTokenCall();
            call.mExpireToken = getOldAuthToken();
            sendChangeTokenCall(call);
        }
    }

    protected String getDeviceId() {
        return mSettingsWrap.getDeviceId();
    }

    /**
     * A call runs at once, clearing the queue first, when there is no usable token and nothing is
     * queued, or when 500 ms or more passed since the previous call. Otherwise it is queued and a
     * consumer is posted 500 ms later. Example: with calls at 0, 200 and 400 ms, the first runs at
     * once; the consumer posted at 700 ms runs the 200 ms call and drops the 900 ms post.
     */
    protected synchronized void sendChangeTokenCall(ChangeTokenCall call) {
        XLLog.d(TAG, "sendChangeTokenCall: " + call);
        long nowTime = System.currentTimeMillis();
        call.mStartTime = nowTime;
        boolean noToken = TextUtils.isEmpty(getAuthToken()) && mChangeTokenCalls.isEmpty();
        long diffTime = nowTime - mLastChangeTokenCallTime;
        mLastChangeTokenCallTime = nowTime;
        if (noToken || diffTime >= 500) {
            synchronized (mChangeTokenCalls) {
                mChangeTokenCalls.clear();
            }
            changeTokenImpl(call);
        } else {
            synchronized (mChangeTokenCalls) {
                mChangeTokenCalls.add(call);
            }

            // One shared runnable. When it fires, it removes its other pending posts, so a burst
            // of queued calls produces a single consumer run.
            if (mChangeTokenRunnable == null) {
                mChangeTokenRunnable = new Runnable() {
                    @Override
                    public void run() {
                        getHandler().removeCallbacks(this);
                        XLThreadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                consumeChangeTokenCalls();
                            }
                        });
                    }
                };
            }
            getHandler().postDelayed(mChangeTokenRunnable, 500);
        }
    }

    /**
     * Starts at most one token request per run. Cancelled calls are discarded while searching, and
     * calls after the first live one stay queued.
     */
    private void consumeChangeTokenCalls() {
        ChangeTokenCall call;
        while ((call = mChangeTokenCalls.poll()) != null) {
            if (!call.isCancelled()) {
                changeTokenImpl(call);
                return;
            }
        }
    }

    /**
     * Skips when a token request is already running, or when the call's expired token is the one
     * the current token already replaced, as with an error for A that arrives after A was swapped
     * for B. Otherwise it refreshes if any old token exists, deprecated or not, and authorizes if
     * none does.
     */
    private synchronized void changeTokenImpl(ChangeTokenCall tokenCall) {
        if (mIsRequestingTokenApi.get()) {
            XLLog.d(TAG, "changeTokenImpl: Skip Cause: Requesting - " + mCurrentAuthInfo + " call = " + tokenCall);
            return;
        }

        if (!TextUtils.isEmpty(tokenCall.mExpireToken)
            && mCurrentAuthInfo != null
            && Objects.equals(mCurrentAuthInfo.getReplacedToken(), tokenCall.mExpireToken)) {
            XLLog.d(TAG, "changeTokenImpl: Skip Cause: ReplacedToken - " + mCurrentAuthInfo + " call = " + tokenCall);
            return;
        }

        XLLog.d(TAG, "changeTokenImpl: request - " + mCurrentAuthInfo + " call = " + tokenCall);

        if (!TextUtils.isEmpty(getOldAuthToken())) {
            requestTokenRefresh();
        } else {
            requestAuthorize();
        }
    }

    /**
     * Always lets the request client check its own pending requests first, even when nothing is
     * held here. The held requests are drained on the pool's single-thread executor.
     */
    protected void consumeBlockedRequests(final boolean sendImmediately) {
        if (mRequestClient != null) {
            mRequestClient.checkPendingRequests();
        }
        if (mBlockedRequests.isEmpty()) {
            return;
        }

        XLLog.d(TAG, "consumeBlockedRequests: size = " + mBlockedRequests.size());

        XLThreadPool.getSingleThreadExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                consumeBlockedRequestsImpl(sendImmediately);
            }
        });
    }

    @Override
    public void addBlockedRequest(AuthRequest<?> request) {
        if (request == null) {
            return;
        }

        XLLog.d(TAG, "addBlockedRequest: " + request.getUrl());

        // Only queues the request. Nothing is sent until a token request finishes or
        // checkConsumeBlockedRequests finds no token work running.
        mBlockedRequests.add(request);
    }

    @Override
    public LoginTokenManager getLoginTokenManager() {
        if (mLoginTokenManager == null) {
            mLoginTokenManager = new LoginTokenManagerImpl();
        }
        return mLoginTokenManager;
    }

    /**
     * Posts a check 50 ms later on the main thread. The check drains the queue only if
     * isRequestingToken is false at that moment; otherwise it does nothing and does not post
     * again.
     */
    public void checkConsumeBlockedRequests() {
        if (mBlockedRequests.isEmpty()) {
            return;
        }
        if (mCheckConsumeBlockedRequestsRunnable == null) {
            mCheckConsumeBlockedRequestsRunnable = new Runnable() {
                @Override
                public void run() {
                    if (!isRequestingToken()) {
                        getHandler().removeCallbacks(this);
                        consumeBlockedRequests(false);
                    }
                }
            };
        }
        // 稍后在令牌请求结束时消耗阻塞的请求
        getHandler().postDelayed(mCheckConsumeBlockedRequestsRunnable, 50);
    }

    /**
     * When sendImmediately is true, each request object is queued itself; when false, what its
     * build() returns is queued.
     */
    protected void consumeBlockedRequestsImpl(boolean sendImmediately) {
        if (mBlockedRequests.isEmpty()) {
            return;
        }

        XLLog.d(TAG, "consumeBlockedRequestsImpl: size = " + mBlockedRequests.size());

        RequestLike request;
        while ((request = mBlockedRequests.poll()) != null) {
            if (sendImmediately) {
                requestManager().addRequest(request);
            } else {
                requestManager().addRequest(request.build());
            }
        }
    }

    public AbsRequestClient requestManager() {
        return getRequestClient();
    }

    @Override
    public boolean isAuthTokenEnable() {
        return true;
    }

    /**
     * Listener for both the response and the error of a token request, carrying the old token and
     * device id that requestTokenImpl records before sending.
     */
    public static abstract class TokenRequestCallback implements Response.Listener<JSONObject>, Response.ErrorListener {

        private String mBindDeviceId;

        private String mOldToken;

        public String getBindDeviceId() {
            return mBindDeviceId;
        }

        public void setBindDeviceId(String bindDeviceId) {
            this.mBindDeviceId = bindDeviceId;
        }

        public String getOldToken() {
            return mOldToken;
        }

        public void setOldToken(String mOldToken) {
            this.mOldToken = mOldToken;
        }
    }

    /**
     * 令牌变更
     */
    public static class ChangeTokenCall {
        /**
         * The token a request failed with. A null or empty value disables the replaced-token skip
         * in changeTokenImpl.
         */
        public String mExpireToken;

        /**
         * Set by cancelChangeTokenCalls through updateCurrentAuthInfo, and read when the queue is
         * drained.
         */
        private volatile boolean mCancelled;

        public long mStartTime;

        @Override
        public String toString() {
            return "ChangeTokenCall{"
                    + "mExpireToken='"
                    + mExpireToken
                    + '\''
                    + '}';
        }

        public synchronized boolean isCancelled() {
            return mCancelled;
        }

        public synchronized void setCancelled(boolean cancelled) {
            this.mCancelled = cancelled;
        }
    }

    /**
     * Remembers, per token string, the auth info last seen for it, so a token can later be checked
     * for a logged-in user. Entries are only added or overwritten here, never removed.
     */
    static class LoginTokenManagerImpl implements LoginTokenManager {

        private ConcurrentHashMap<String, AuthInfo> mInfoMap = new ConcurrentHashMap<>();

        @Override
        public boolean isTokenExistsUserId(String token) {
            if (TextUtils.isEmpty(token)) {
                return false;
            }

            AuthInfo authInfo = mInfoMap.get(token);

            return isExistsAuthInfoUserId(authInfo);
        }

        @Override
        public boolean isExistsAuthInfoUserId(AuthInfo authInfo) {
            boolean contains = false;
            if (authInfo != null && authInfo.getExtras() != null) {
                JSONObject extras = authInfo.getExtras();
                if (extras.has("user")) {
                    String userId = extras.optString("user");
                    // A user id counts only when it is non-empty and is neither "0" nor "-1". For
                    // example, user "123" gives true and user "0" gives false.
                    contains = !TextUtils.isEmpty(userId) && !"0".equals(userId) && !"-1".equals(userId);
                }
            }
            return contains;
        }

        @Override
        public void updateTokenLoginStatus(AuthInfo mCurrentAuthInfo) {
            if (mCurrentAuthInfo == null) {
                return;
            }

            String token = mCurrentAuthInfo.getToken();
            if (TextUtils.isEmpty(token)) {
                return;
            }

            // Stores what parseFromJson returns for the JSON form rather than the passed instance;
            // a null result stores nothing.
            mCurrentAuthInfo = AuthInfo.parseFromJson(mCurrentAuthInfo.toJson());
            if (mCurrentAuthInfo == null) {
                return;
            }

            String userId = mCurrentAuthInfo.getExtras() != null ? mCurrentAuthInfo.getExtras().optString("user") : null;
            XLLog.d(TAG, "updateTokenLoginStatus: token = " + token + " user = " + userId);
            mInfoMap.put(token, mCurrentAuthInfo);
        }
    }
}
