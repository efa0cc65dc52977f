/*
 * Runs the Xbase sign-in chain and exposes token, header and push helpers through one process-wide
 * instance. init must come first: it builds the API origin, the config, the shared OkHttp client
 * and the Oauth2Client that every later call uses. Sign-in moves from OneAuth's provider login to
 * a provider-token exchange, then to a provider sign-in that yields XbaseCredentials. Each step
 * hands control to the next in an asynchronous callback and reports to the stored listener. Token
 * and push calls delegate to Oauth2Client, and their failures go to the caller and, when an
 * ErrorReporter is set, to that reporter.
 */
package one.library.auth.xbase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import one.library.auth.OneAuth;
import one.library.auth.OneAuthCredential;
import one.library.auth.OneAuthException;
import one.library.auth.OneAuthListener;
import one.library.auth.OneAuthResult;
import one.library.auth.xbase.config.XbaseConfig;
import one.library.auth.xbase.data.local.SpStorage;
import one.library.auth.xbase.data.network.model.ConnectPushRequest;
import one.library.auth.xbase.data.network.model.SendMessageRequest;
import one.library.auth.xbase.data.network.model.SendMessageResponse;
import one.library.auth.xbase.model.ReportException;
import one.library.auth.xbase.model.XbaseCredentials;
import one.library.auth.xbase.model.XbaseProviderToken;
import one.library.auth.xbase.model.XbaseSigInWithProvider;
import one.library.auth.xbase.oauth.Oauth2Client;
import one.library.auth.xbase.oauth.Oauth2Exception;
import one.library.auth.xbase.utils.ErrorReporter;
import one.library.auth.xbase.utils.GsonUtils;
import one.library.auth.xbase.utils.TimeUtils;
import one.library.logger.Logger;

public class XbaseAuth {

    private static final String TAG = "XbaseAuth";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Double-checked locking singleton; volatile makes the fully constructed object visible to
     * threads that skip the lock.
     */
    private static volatile XbaseAuth instance;
    /**
     * Holds the listener of the latest signInWithCredential call. The asynchronous provider-token
     * and sign-in steps read this field, so a newer call replaces the listener that an older flow
     * still in progress will report to.
     */
    private XbaseAuthListener xbaseAuthListener;
    private XbaseConfig xbaseConfig;
    private OkHttpClient okHttpClient;
    private Oauth2Client oauth2Client;
    /**
     * Taken from OneAuth's own singleton when this object is constructed, before init runs.
     */
    private OneAuth oneAuth = OneAuth.getInstance();
    /**
     * Optional; every report helper does nothing while it is null.
     */
    private ErrorReporter errorReporter;

    public static XbaseAuth getInstance() {
        if (instance == null) {
            synchronized (XbaseAuth.class) {
                if (instance == null) {
                    instance = new XbaseAuth();
                }
            }
        }
        return instance;
    }

    private XbaseAuth() {
    }

    public void init(Context context, String appName, String deviceID, String projectID, String clientID, String clientSecret, boolean isProduction) {
        String apiOrigin = "https://" + projectID + (isProduction ? ".xbase.xyz" : ".xbase.cloud");
        xbaseConfig = new XbaseConfig(apiOrigin, clientID, clientSecret, new SpStorage(context));
        xbaseConfig.setUserAgentDeviceInfo(appName + " " + getUserAgent(context));
        Logger.debug(TAG, "init: " + apiOrigin);
        // Must be set before getOkHttpClient, because the device header is captured when the
        // shared client is first built; a later init with another deviceID keeps the first value.
        XbaseOkHttpClient.DEVICE_ID = deviceID;
        okHttpClient = XbaseOkHttpClient.getOkHttpClient();
        // Persists the whole config as JSON under XBASE_CONFIG in the storage handed to the
        // config.
        xbaseConfig.getStorage().setItem("XBASE_CONFIG", GsonUtils.toJson(xbaseConfig));
        // Created last; signInWithCredential treats a null oauth2Client as a sign that init has
        // not run.
        oauth2Client = new Oauth2Client(context, xbaseConfig, okHttpClient);
    }

    private String getUserAgent(Context context) {
        String pkgName = context.getPackageName();
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(pkgName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "?";
        }
        // Yields package/version (Linux;Android release), with "?" as the version when the package
        // lookup fails; init puts the app name in front.
        return (pkgName + "/" + versionName + " (Linux;" + "Android " + Build.VERSION.RELEASE + ")");
    }


    public void signInWithCredential(Activity activity, OneAuthCredential oneAuthCredential, XbaseAuthListener xbaseAuthListener) {
        if (oauth2Client == null) {
            throw new NullPointerException("Oauth2Client is null reference. Please call XbaseAuth's init() method first.");
        }
        // Stored before sign-in starts so the later callbacks in getProviderToken and
        // signInWithProvider can reach it.
        this.xbaseAuthListener = xbaseAuthListener;
        oneAuth.signInWithCredential(activity, oneAuthCredential, new OneAuthListener() {
            @Override
            public void onSuccess(OneAuthResult oneAuthResult) {
                Logger.debug(TAG, "<1>signInWithCredential onSuccess");
                // Hands the provider login result to the token exchange; success reaches the
                // listener only after signInWithProvider stores the credentials.
                getProviderToken(oneAuthResult);
            }

            @Override
            public void onCancel() {
                Logger.debug(TAG, "<1>signInWithCredential onCancel");
                xbaseAuthListener.onCancel();
            }

            @Override
            public void onError(OneAuthException e) {
                Logger.debug(TAG, "<1>signInWithCredential onError:" + e.getMessage());
                xbaseAuthListener.onError(new XbaseAuthException(e));

                // Reported after the listener is told, using OneAuth's own code and message.
                reportException(e.getCode(), e.getMessage());
            }
        });
    }

    // 上一次刷新Token超出1个小时
    private boolean isRefreshSync() {
        // Returns true when no refresh time is stored, when the stored text does not parse, or
        // when it is more than 3,600,000 ms (one hour) old; for example, a stamp 90 minutes old
        // gives 5,400,000 > 3,600,000, so the result is true.
        String lastRefreshDate = xbaseConfig.getStorage().getItem("SP_LAST_TOKEN_REFRESH");
        if (lastRefreshDate.isEmpty()) return true;
        Date lastRefreshMillis = TimeUtils.string2Date(lastRefreshDate);
        if (lastRefreshMillis == null) return true;
        return (System.currentTimeMillis() - TimeUtils.date2Millis(lastRefreshMillis) > 60 * 60 * 1000);
    }

    public String getAccessToken() {
        // With a stale or unknown refresh time, the token is refreshed synchronously on the
        // calling thread and returned. Otherwise the callback variant is used, its callbacks only
        // log, and its immediate return value is passed back.
        if (isRefreshSync()) {
            Logger.debug(TAG, "Sync");
            return oauth2Client.getLocalAccessTokenWithRefresh();
        } else {
            return oauth2Client.getLocalAccessTokenWithRefresh(new XbaseCallback<String>() {
                @Override
                public void onSuccess(String accessToken) {
                    Logger.debug(TAG, "Async: onSuccess");
                }

                @Override
                public void onError(Oauth2Exception exception) {
                    Logger.debug(TAG, "Async: onError");
                }
            });
        }

    }

    /**
     * 同步调用
     */
    public String getLocalAccessToken() {
        return oauth2Client.getLocalAccessToken();
    }

    /**
     * 同步调用
     * 刷新TOKEN
     */
    public String getLocalAccessTokenWithRefresh() {
        return oauth2Client.getLocalAccessTokenWithRefresh();
    }

    /**
     * 异步调用
     * 刷新TOKEN
     */
    public void refreshAccessToken(XbaseCallback<String> xbaseCredentialsXbaseCallback) {
        oauth2Client.getLocalAccessTokenWithRefresh(xbaseCredentialsXbaseCallback);
    }

    /**
     * 同步调用
     * 返回XbaseCredentials，未初始化时返回null
     */
    public XbaseCredentials getXbaseCredentials() {
        if (oauth2Client == null) {
            return null;
        }
        return oauth2Client.getXbaseCredentials();
    }

    public void signOut() {
        // Cancels every queued and running call on the shared client, not only those started here.
        // Requires init, since okHttpClient and oauth2Client are dereferenced.
        okHttpClient.dispatcher().cancelAll();
        oneAuth.signOut();
        oauth2Client.signOut();
    }

    /**
     * 将认证相关的Header写入headParamMap
     */
    public void putXbaseAuthHeaders(Map<String, String> headParamMap) {
        // Before init, the map is left unchanged.
        if (oauth2Client != null) {
            oauth2Client.putOauth2Headers(headParamMap);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        oneAuth.onActivityResult(requestCode, resultCode, data);
    }


    public void connectPush(ConnectPushRequest requestModel, XbaseCallback<Void> xbaseCallback) {
        // Errors arrive two ways: thrown by request while the call is set up, or later through the
        // async onError. Both are reported and forwarded to the caller's callback, and success
        // passes through unchanged.
        try {
            // Registers the push token on a GET, sending the type as its enum constant name in the
            // query string.
            oauth2Client.request("/v1/push/connect",
                    Oauth2Client.options(Void.class)
                            .method("GET")
                            .addQueryParameter("type", requestModel.getType().name())
                            .addQueryParameter("token", requestModel.getToken())
                            .withCredentials(true)
                            .async(new XbaseCallback<Void>() {
                                @Override
                                public void onSuccess(Void success) {
                                    xbaseCallback.onSuccess(success);
                                }

                                @Override
                                public void onError(Oauth2Exception exception) {
                                    reportExceptionWithUrl("GET /v1/push/connect", exception);
                                    xbaseCallback.onError(exception);
                                }
                            }));
        } catch (Oauth2Exception e) {
            reportExceptionWithUrl("GET /v1/push/connect", e);
            e.printStackTrace();
            xbaseCallback.onError(e);
        }
    }

    public void disConnectPush(String topic, XbaseCallback<Void> xbaseCallback) {
        try {
            // Same pattern as connectPush, but as a DELETE on the same path, keyed only by topic.
            oauth2Client.request("/v1/push/connect",
                    Oauth2Client.options(Void.class)
                            .method("DELETE")
                            .addQueryParameter("topic", topic)
                            .withCredentials(true)
                            .async(new XbaseCallback<Void>() {
                                @Override
                                public void onSuccess(Void success) {
                                    xbaseCallback.onSuccess(success);
                                }

                                @Override
                                public void onError(Oauth2Exception exception) {
                                    reportExceptionWithUrl("GET /v1/push/connect", exception);
                                    xbaseCallback.onError(exception);
                                }
                            }));
        } catch (Oauth2Exception e) {
            reportExceptionWithUrl("DELETE /v1/push/connect", e);
            e.printStackTrace();
            xbaseCallback.onError(e);
        }
    }


    public void pushMessageToMe(String title, String description, String type, XbaseCallback<SendMessageResponse> xbaseCallback) {
        try {

            Map<String, String> data = new HashMap<>();
            data.put("title", title);
            data.put("description", description);
            // Title and description become a JSON object whose key order follows HashMap
            // iteration. It is turned into bytes with the platform default charset and encoded as
            // single-line Base64, since NO_WRAP adds no line breaks.
            String base64Data = Base64.encodeToString(GsonUtils.toJson(data).getBytes(), Base64.NO_WRAP);

            SendMessageRequest requestModel = new SendMessageRequest();
            requestModel.setSubject("user/me");
            requestModel.setType(type);
            requestModel.setData(base64Data);
            oauth2Client.request("/v1/push/send/user/me",
                    Oauth2Client.options(SendMessageResponse.class)
                            .method("POST")
                            .body(requestModel)
                            .withCredentials(true)
                            .async(new XbaseCallback<SendMessageResponse>() {
                                @Override
                                public void onSuccess(SendMessageResponse success) {
                                    xbaseCallback.onSuccess(success);
                                }

                                @Override
                                public void onError(Oauth2Exception exception) {
                                    reportExceptionWithUrl("POST /v1/push/send/user/me", exception);
                                    xbaseCallback.onError(exception);
                                }
                            }));
        } catch (Oauth2Exception e) {
            reportExceptionWithUrl("POST /v1/push/send/user/me", e);
            e.printStackTrace();
            xbaseCallback.onError(e);
        }
    }

    // 换取 provider token
    private void getProviderToken(OneAuthResult oneAuthResult) {
        // onStart fires before the exchange request is built.
        xbaseAuthListener.onStart();
        // The login result is sent together with this app's client id and a fixed provider
        // redirect URI.
        oneAuthResult.setClient_id(xbaseConfig.getClientId());
        oneAuthResult.setProvider_redirect_uri("https://xbase.cloud/__/auth/handler");
        String oneAuthResultJson = oneAuthResult.toJson();
        RequestBody requestBody = RequestBody.create(JSON, oneAuthResultJson);
        String url = xbaseConfig.getApiOrigin() + "/v1/auth/provider/token";
        Request request = new Request.Builder()
                .addHeader("User-Agent", xbaseConfig.getUserAgent())
                .url(url)
                .post(requestBody)
                .build();
        if (okHttpClient == null) {
            throw new NullPointerException("okHttpClient is null reference");
        }
        // OkHttp runs these callbacks on its dispatcher threads, so every listener call below
        // arrives off the calling thread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String error = "getProviderToken:" + (e != null ? e.toString() : "onFailure");
                Logger.debug(TAG, "<2>" + error);
                // Network failure gives code 50202 followed by "001", that is, 50202001.
                xbaseAuthListener.onError(new XbaseAuthException(XbaseAuthException.XBASE_ERROR_CODE_CLIENT + "001", error, url));
                reportException(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Success requires a 2xx response with a body; non-2xx codes go to the else
                // branch.
                if (response != null && response.isSuccessful() && response.body() != null) {

                    try {
                        XbaseProviderToken xbaseProviderToken = XbaseProviderToken.parseFrom(response.body().string());
                        if (xbaseProviderToken != null) {
                            // Chains into the second request; the listener hears nothing more
                            // until that request ends.
                            signInWithProvider(xbaseProviderToken.getProviderToken());
                        } else {
                            xbaseAuthListener.onError(new XbaseAuthException(XbaseAuthException.XBASE_ERROR_CODE_CLIENT + response.code(), "XbaseAuth provider_token is empty.", url));

                            reportException(XbaseAuthException.XBASE_ERROR_CODE_CLIENT + response.code(), "XbaseAuth provider_token is empty.");
                        }
                    } catch (IOException e) {
                        xbaseAuthListener.onError(new XbaseAuthException(XbaseAuthException.XBASE_ERROR_CODE_CLIENT + response.code(), e.toString(), url));
                        reportException(call, e);
                    }
                } else {
                    Logger.debug(TAG, "<2>getProviderToken unSuccessful");
                    // The failure code is 50202 followed by the HTTP status, so 401 gives
                    // 50202401; "002" is used only when the response is null.
                    String error3 = "002";
                    if (response != null) {
                        error3 = String.valueOf(response.code());
                    }
                    xbaseAuthListener.onError(new XbaseAuthException(XbaseAuthException.XBASE_ERROR_CODE_CLIENT + error3, "getProviderToken request provider_token unSuccessful", url));
                    reportException( XbaseAuthException.XBASE_ERROR_CODE_CLIENT + error3,
                            "getProviderToken request provider_token unSuccessful" );
                }
            }
        });
    }


    // xbase获取access token
    private void signInWithProvider(String providerToken) {
        // An empty token fails with 50202000 and, unlike the other failures, is not sent to the
        // error reporter.
        if (providerToken.isEmpty()) {
            xbaseAuthListener.onError(new XbaseAuthException(XbaseAuthException.XBASE_ERROR_CODE_CLIENT + "000", "XbaseAuth provider_token is empty.", ""));
            return;
        }
        String stringED = GsonUtils.toJson(new XbaseSigInWithProvider(xbaseConfig.getClientId(), providerToken, true));
        RequestBody stringRequestBody = RequestBody.create(JSON, String.valueOf(stringED));
        String url = xbaseConfig.getApiOrigin() + "/v1/auth/signin/with/provider";
        Request stringRequest = new Request.Builder()
                .addHeader("User-Agent", xbaseConfig.getUserAgent())
                .url(url)
                .post(stringRequestBody)
                .build();
        if (okHttpClient == null) {
            throw new NullPointerException("okHttpClient is null reference");
        }
        okHttpClient.newCall(stringRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String error = "signInWithProvider:" + (e != null ? e.toString() : "onFailure");
                Logger.debug(TAG, "<3>" + error);
                xbaseAuthListener.onError(new XbaseAuthException(XbaseAuthException.XBASE_ERROR_CODE_CLIENT + "001", error, url));

                reportException(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response != null && response.isSuccessful() && response.body() != null) {
                    try {
                        XbaseCredentials xbaseCredentials = GsonUtils.fromJson(response.body().string(), XbaseCredentials.class);
                        if (xbaseCredentials != null) {
                            // Credentials go to Oauth2Client and the refresh time is stamped
                            // before onSuccess. A listener that calls getAccessToken at once
                            // therefore gets the new token, and isRefreshSync returns false for
                            // the next hour.
                            oauth2Client.setXbaseCredentials(xbaseCredentials);
                            xbaseConfig.getStorage().setItem("SP_LAST_TOKEN_REFRESH", TimeUtils.date2String(new Date()));
                            xbaseAuthListener.onSuccess(xbaseCredentials);
                        } else {
                            xbaseAuthListener.onError(new XbaseAuthException(XbaseAuthException.XBASE_ERROR_CODE_CLIENT + response.code(), "XbaseAuth access_token is empty.", url));

                            reportException(XbaseAuthException.XBASE_ERROR_CODE_CLIENT + response.code(), "XbaseAuth access_token is empty.");
                        }
                    } catch (IOException e) {
                        xbaseAuthListener.onError(new XbaseAuthException(XbaseAuthException.XBASE_ERROR_CODE_CLIENT + response.code(), e.toString(), url));
                        reportException(call, e);
                    }
                } else {
                    // Coded the same way as in getProviderToken: 50202 plus the HTTP status, or
                    // 50202002 when there is no response.
                    String error = "002";
                    if (response != null) {
                        error = String.valueOf(response.code());
                    }
                    xbaseAuthListener.onError(new XbaseAuthException(XbaseAuthException.XBASE_ERROR_CODE_CLIENT + error, "XbaseAuth$signInWithProvider request access_token unSuccessful", url));
                    reportException( XbaseAuthException.XBASE_ERROR_CODE_CLIENT + error,
                            "XbaseAuth$signInWithProvider request access_token unSuccessful" );
                }
            }
        });
    }

    public ErrorReporter getErrorReporter() {
        return errorReporter;
    }

    public void setErrorReporter(ErrorReporter errorReporter) {
        this.errorReporter = errorReporter;
    }

    /**
     * Adds "METHOD url" under the url extra, plus the request itself, so the report shows which
     * sign-in call failed; a null call reports only the exception.
     */
    private void reportException(Call call, Exception e) {
        if( errorReporter != null ) {
            ReportException report = new ReportException( e );
            if( call != null ) {
                Request request = call.request();
                report.addExtrasItem( "url",  request.method() + " " + request.url() );
                report.addRequest( request );
            }
            errorReporter.report( report );
        }
    }

    /**
     * Used for Oauth2Client calls, where only a label such as "POST /v1/push/send/user/me" is at
     * hand.
     */
    private void reportExceptionWithUrl(String url, Exception exception){
        if( errorReporter != null ) {
            ReportException report = new ReportException( exception );
            report.addExtrasItem( "url", url );
            errorReporter.report( report );
        }
    }

    private void reportException(Exception e){
        if( errorReporter != null ) {
            ReportException report = new ReportException( e );
            errorReporter.report( report );
        }
    }

    /**
     * Used when there is no exception object: code and message are joined by a newline into the
     * report text.
     */
    private void reportException(String errorCode, String errorMsg){
        if( errorReporter != null ) {
            ReportException exception = new ReportException( errorCode + "\n" + errorMsg );
            errorReporter.report( exception );
        }
    }

}
