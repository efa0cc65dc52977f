/*
 * Keeps OAuth2 credentials for one client id, mirrors them as JSON in the configured storage, and
 * performs HTTP calls through OkHttp. Callers read the access token through getLocalAccessToken or
 * the refresh variants. When the token is empty or expired, doRefreshToken runs getAccessToken on
 * a one-thread executor and waits for it; getAccessToken reloads the credentials from storage,
 * posts to the token endpoint under a lock and saves the result. request turns an Options object
 * into an OkHttp request and runs it synchronously or enqueues it, and handleResponse maps the
 * reply to a typed value or an Oauth2Exception. The in-memory credentials field is shared by all
 * of these paths.
 */
package one.library.auth.xbase.oauth;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Date;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import one.library.auth.xbase.XbaseCallback;
import one.library.auth.xbase.config.XbaseConfig;
import one.library.auth.xbase.model.XbaseCredentials;
import one.library.auth.xbase.utils.GsonUtils;
import one.library.auth.xbase.utils.TimeUtils;
import one.library.logger.Logger;

public class Oauth2Client {

    /********************************** Const values ************************************************************************/
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Used both as the grant type compared against the config and as the payload key that carries
     * the refresh token.
     */
    private static final String REFRESH_TOKEN = "refresh_token";
    /**
     * Error code for every failure that leaves no usable session: no stored credentials, no
     * refresh token, or a grant the server rejected.
     */
    private static final String ErrorUnauthenticated = "unauthenticated";

    /********************************** Local fields ************************************************************************/

    private XbaseConfig config;
    private final OkHttpClient httpClient;
    // single-threaded executor that runs token refreshes
    private ThreadPoolExecutor executor;
    /**
     * Serializes the expiry re-check and the token endpoint call in getAccessToken.
     */
    private final Lock lock = new ReentrantLock();
    /**
     * Set while doRefreshToken waits on the executor, so a concurrent caller with a callback is
     * answered at once with the current token.
     */
    private boolean isRequestingToken = false;

    private XbaseCredentials xbaseCredentials;
    /**
     * One storage slot per client id; for example, client id "abc" gives the key
     * "credentials_abc".
     */
    private String credentialsKey;
    private Context context;

    public Oauth2Client(Context context, XbaseConfig builder, OkHttpClient client) {
        credentialsKey = "credentials_" + builder.getClientId();
        this.context = context;
        this.config = builder;
        this.httpClient = client;
        // Stored credentials are loaded eagerly; if none exist the field stays null until
        // getXbaseCredentials supplies an empty object.
        String userProfileStr = config.getStorage().getItem(credentialsKey);
        if (userProfileStr != null) {
            this.xbaseCredentials = GsonUtils.fromJson(userProfileStr, XbaseCredentials.class);
        }
    }

    public void setXbaseCredentials(XbaseCredentials credentials) {
        // initExpiresAt runs before serialization, so whatever it sets is part of the stored JSON.
        credentials.initExpiresAt();
        this.xbaseCredentials = credentials;
        config.getStorage().setItem(credentialsKey, GsonUtils.toJson(this.xbaseCredentials));
    }

    /**
     * Never returns null: it falls back to storage, then to a new empty XbaseCredentials that is
     * kept in memory but not written to storage.
     */
    public XbaseCredentials getXbaseCredentials() {
        if (xbaseCredentials == null) {
            String userProfileStr = config.getStorage().getItem(credentialsKey);
            if (userProfileStr != null) {
                this.xbaseCredentials = GsonUtils.fromJson(userProfileStr, XbaseCredentials.class);
            }
        }
        if (xbaseCredentials == null) {
            xbaseCredentials = new XbaseCredentials();
        }
        return xbaseCredentials;
    }

    /**
     * Returns an empty string rather than null when no access token is known, so callers can test
     * with TextUtils.isEmpty.
     */
    public String getLocalAccessToken() {
        xbaseCredentials = getXbaseCredentials();
        String token = "";
        if (xbaseCredentials != null && !TextUtils.isEmpty(xbaseCredentials.getAccessToken())) {
            token = xbaseCredentials.getAccessToken();
        }
        return token;
    }

    /**
     * Blocks the calling thread while a refresh runs; a failed refresh yields an empty string.
     */
    public String getLocalAccessTokenWithRefresh() {
        String token = getLocalAccessToken();
        if (TextUtils.isEmpty(token) || xbaseCredentials.isExpired()) {
            token = doRefreshToken(null);
        }
        return token;
    }

    /**
     * The return value is always the token read before any refresh; a refreshed token reaches the
     * caller only through the callback.
     */
    public String getLocalAccessTokenWithRefresh(XbaseCallback<String> callback) {
        String token = getLocalAccessToken();
        if (TextUtils.isEmpty(token) || xbaseCredentials.isExpired()) {
            // the refreshed token is delivered through the callback
            doRefreshToken(callback);
        } else {
            callback.onSuccess(token);
        }
        return token;
    }

    /**
     * Creates the executor lazily, then hands the refresh to TokenCallable and blocks on its
     * result. Errors from the future become an Oauth2Exception on the callback and an empty
     * return.
     */
    private String doRefreshToken(XbaseCallback callback) {
        Logger.debug("XbaseAuth", Thread.currentThread().getName());
        String token = "";
        if (executor == null) {
            executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
        }
        // With no callback this block falls through, and a second refresh is queued behind the
        // running one instead of returning early.
        if (isRequestingToken) {
            if (!TextUtils.isEmpty(xbaseCredentials.getAccessToken())) {
                token = xbaseCredentials.getAccessToken();
            }
            if (callback != null) {
                callback.onSuccess(token);
                return token;
            }
        }
        isRequestingToken = true;
        try {
            TokenCallable tokenCallable = new TokenCallable(callback);
            // get() blocks until the single worker finishes; because the pool has one thread,
            // submitted refreshes run strictly one after another in submission order.
            token = executor.submit(tokenCallable).get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(new Oauth2Exception(e.getMessage()));
            }
            token = "";
        } finally {
            // Cleared in finally so an interrupted or failed wait does not leave later callers
            // answered with a stale token.
            isRequestingToken = false;
        }
        return token;
    }

    /**
     * Each failure goes to the callback when one is given and is thrown otherwise; on a callback
     * error the method returns an empty string.
     */
    private String getAccessToken(XbaseCallback<String> callback) throws Oauth2Exception {
        // fetch from store
        String token = "";
        // Storage is read on every call, so signOut or an invalid_grant removal is seen here as
        // null credentials.
        String userProfileStr = config.getStorage().getItem(credentialsKey);
        if (userProfileStr != null) {
            this.xbaseCredentials = GsonUtils.fromJson(userProfileStr, XbaseCredentials.class);
        } else {
            this.xbaseCredentials = null;
        }
        Oauth2Exception exp;
        if (this.xbaseCredentials == null) {
            exp = new Oauth2Exception(ErrorUnauthenticated, "xbaseCredentials is null");
            if (callback != null) {
                callback.onError(exp);
            } else {
                throw exp;
            }
        } else {
            if (xbaseCredentials.isExpired()) {
                // check if is using refresh token
                if (config.getGrantType().equals(REFRESH_TOKEN) && xbaseCredentials.getRefreshToken() == null) {
                    exp = new Oauth2Exception(ErrorUnauthenticated, "refresh token not found");
                    if (callback != null) {
                        callback.onError(exp);
                    } else {
                        throw exp;
                    }
                } else {
                    lock.lock();
                    try {
                        // Checked again under the lock: a caller that waited while another
                        // refreshed sees the new credentials in the shared field and does not post
                        // a second time.
                        if (this.xbaseCredentials.isExpired()) {
                            XbaseCredentials credentials = refreshToken(this.xbaseCredentials.getRefreshToken());
                            credentials.initExpiresAt();
                            this.xbaseCredentials = credentials;
                            config.getStorage().setItem(credentialsKey, GsonUtils.toJson(credentials));
                            // The refresh time is recorded under a separate storage key as a
                            // formatted date string.
                            config.getStorage().setItem("SP_LAST_TOKEN_REFRESH", TimeUtils.date2String(new Date()));

                        }
                        token = this.xbaseCredentials.getAccessToken();
                        // successfully updated
                        if (callback != null) {
                            callback.onSuccess(token);
                        }
                    } catch (Oauth2Exception e) {
                        // A rejected grant ends the session: credentials are wiped from memory and
                        // storage, and the error is reissued as unauthenticated with the server's
                        // description.
                        if ("invalid_grant".equals(e.getError())) {
                            // refresh token rejected - finish session
                            xbaseCredentials = null;
                            config.getStorage().removeItem(credentialsKey);
                            e = new Oauth2Exception(ErrorUnauthenticated, e.getErrorDescription());
                        }
                        if (callback != null) {
                            callback.onError(e);
                        } else {
                            throw e;
                        }
                    } finally {
                        lock.unlock();
                    }
                }
            } else {
                token = this.xbaseCredentials.getAccessToken();
                if (callback != null) {
                    callback.onSuccess(token);
                }
            }
        }
        return token;
    }

    /**
     * Clears the stored credentials and the stored user profile; the executor and the lock are
     * left as they are.
     */
    public void signOut() {
        config.getStorage().removeItem(credentialsKey);
        config.getStorage().removeItem("XBASE_USER_PROFILE");
        xbaseCredentials = null;
    }

    /**
     * Null options become options(null), whose null result class makes a 200 reply return null.
     * Async options return null at once and deliver the outcome through their callback.
     */
    public <T> T request(String url, Options<T> options) throws Oauth2Exception {
        if (options == null) {
            options = options(null);
        }
        if (options.isAsync()) {
            async(url, options);
            return null;
        }
        Request request = buildHttpRequest(url, options);
        Response response;
        try {
            response = httpClient.newCall(request).execute();
        } catch (IOException e) {
            // Network failures are reported with error code "unreachable" and the path of the URL.
            throw new Oauth2Exception("unreachable", e.getMessage(), url);
        }
        return handleResponse(url, response, options.getClassOfT());
    }

    /**
     * Errors from building the request reach the callback on the calling thread; network and
     * response outcomes are posted to the main looper.
     */
    private <T> void async(final String url, final Options<T> options) {
        final XbaseCallback<T> callback = options.getCallback();
        Request request;
        try {
            request = buildHttpRequest(url, options);
        } catch (Oauth2Exception e) {
            callback.onError(e);
            return;
        }
        Callback responseCallback = new Callback() {
            // Built together with the callback object and bound to the main looper, so every
            // callback call below runs on the main thread.
            Handler mainHandler = new Handler(context.getMainLooper());
            @Override
            public void onFailure(Call call, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(new Oauth2Exception(e.toString()));
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) {
                T result = null;
                Oauth2Exception error = null;
                try {
                    // Runs on OkHttp's callback thread, so reading the body and parsing the JSON
                    // happen off the main thread; only the final callback is posted.
                    result = handleResponse(url, response, options.getClassOfT());
                } catch (Oauth2Exception e) {
                    error = e;
                }
                final T finalResult = result;
                final Oauth2Exception finalError = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (finalError != null) {
                            callback.onError(finalError);
                        } else {
                            callback.onSuccess(finalResult);
                        }
                    }
                });
            }
        };
        httpClient.newCall(request).enqueue(responseCallback);
    }

    private Request buildHttpRequest(String url, Options options) throws Oauth2Exception {
        // normalize input
        if (options == null) {
            // Null options default to String, so a 200 body would be returned as raw text.
            options = options(String.class);
        }
        // relative paths are prefixed with the API origin
        if (url.startsWith("/")) {
            // For example, "/users" becomes the configured API origin followed by "/users".
            url = config.getApiOrigin() + url;
        }
        // The map belongs to the Options object and is changed in place, so the added User-Agent
        // and Authorization stay in it after this call.
        Map<String, String> headers = options.getHeaders();
        if (headers.get("User-Agent") == null) {
            headers.put("User-Agent", config.getUserAgent());
        }
        if (options.isWithCredentials()) {
            // Uses the stored token without refreshing it; with no token the header is just
            // "Bearer ".
            headers.put("Authorization", "Bearer " + getLocalAccessToken());
        }

        Headers httpHeaders = Headers.of(headers);
        // body handler
        RequestBody body = null;
        if (options.getBody() != null) {
            Object obj = options.getBody();
            // A String body is sent as is with no media type; any other object is serialized with
            // Gson and sent as UTF-8 JSON.
            if (obj instanceof String) {
                body = RequestBody.create(null, (String) obj);
            } else {
                String bodyString = GsonUtils.toJson(options.getBody());
                body = RequestBody.create(JSON, bodyString);
            }
        }
        // url handler
        Map<String, String> queryParams = options.getQueryParams();
        // A URL OkHttp cannot parse, such as one without a scheme, raises NullPointerException
        // here rather than Oauth2Exception.
        HttpUrl.Builder builder = Objects.requireNonNull(HttpUrl.parse(url)).newBuilder();
        for (String key : queryParams.keySet()) {
            builder.addQueryParameter(key, queryParams.get(key));
        }
        HttpUrl httpUrl = builder.build();

        Request request = new Request.Builder()
                .url(httpUrl)
                .headers(httpHeaders)
                .method(options.getMethod(), body)
                .build();
        return request;
    }

    /**
     * Only HTTP 200 counts as success; any other code, including 201 or 204, goes to the error
     * branch. The body can be read only once, through string().
     */
    private <T> T handleResponse(String url, Response response, Class<T> clazz) throws Oauth2Exception {
        // check response HttpCode
        if (response == null) {
            throw new Oauth2Exception("unreachable", "response is null", url);
        }
        int httpCode = response.code();
        ResponseBody body = response.body();
        String bodyString = null;
        if (body != null) {
            try {
                bodyString = body.string();
            } catch (Exception e) {
                throw new Oauth2Exception("unreachable", "response body can not be String - code " + httpCode, url);
            }
        }
        // A missing body is an error even when the code is 200.
        if (bodyString == null) {
            throw new Oauth2Exception("unreachable", "response body is null - code " + httpCode, url);
        }
        if (httpCode == 200) { // success
            // check classOfT
            if (clazz == null) {
                return null;
            } else if (String.class.equals(clazz)) {
                // The unchecked cast holds because clazz was just checked to be String.
                return (T) bodyString;
            } else {
                return GsonUtils.fromJson(bodyString, clazz);
            }
        } else {
            Oauth2Exception.Error error;
            try {
                // Non-200 bodies are read as an OAuth2 error object; if parsing throws, the
                // message is the body followed by the code, for example "oops" and 500 give
                // "oops500".
                error = GsonUtils.fromJson(bodyString, Oauth2Exception.Error.class);
            } catch (Exception e) {
                throw new Oauth2Exception("unreachable", bodyString + httpCode, url);
            }
            Oauth2Exception oauth2Exception = new Oauth2Exception(error);
            // Keeps only the path of the URL as the error URI.
            oauth2Exception.ErrorURI(url);
            throw oauth2Exception;
        }
    }

    public static <T> Options<T> options(Class<T> classOfT) {
        return new Options<>(classOfT);
    }


    /**
     * The payload always carries the client id, client secret and grant type; the refresh token is
     * added only for the refresh_token grant.
     */
    private XbaseCredentials refreshToken(String refreshToken) throws Oauth2Exception {
        JsonObject payload = new JsonObject();
        payload.addProperty("client_id", config.getClientId());
        payload.addProperty("client_secret", config.getClientSecret());
        payload.addProperty("grant_type", config.getGrantType());
        if (config.getGrantType().equals(REFRESH_TOKEN)) {
            payload.addProperty(REFRESH_TOKEN, refreshToken);
        }
        return fetchCredentials(payload);
    }

    private XbaseCredentials fetchCredentials(JsonObject payload) throws Oauth2Exception {
        // make a request to get access token
        Options<XbaseCredentials> options = options(XbaseCredentials.class)
                .method("POST")
                .body(payload);
        // A synchronous request, so it blocks the executor thread; no Authorization header is
        // added because withCredentials defaults to false.
        return request(config.getTokenEndpoint(), options);
    }

    /**
     * Uses the stored token as is, without checking expiry or refreshing.
     */
    public void putOauth2Headers(Map<String, String> headers) {
        headers.put("Authorization", "Bearer " + getLocalAccessToken());
    }

    /**
     * Wraps getAccessToken so that its failures become an empty token and a callback error instead
     * of an ExecutionException from the future.
     */
    private class TokenCallable implements Callable<String> {
        private XbaseCallback<String> xbaseCallback;

        TokenCallable(XbaseCallback<String> callback) {
            this.xbaseCallback = callback;
        }

        @Override
        public String call() throws Exception {
            try {
                return getAccessToken(xbaseCallback);
            } catch (Exception e) {
                e.printStackTrace();
                if (xbaseCallback != null) {
                    // getAccessToken throws only when its callback is null, unless the exception
                    // is unchecked, so this branch mainly reports runtime exceptions.
                    xbaseCallback.onError(new Oauth2Exception(e.getMessage()));
                }
                return "";
            }
        }
    }
}
