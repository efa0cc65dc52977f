/*
 * Base request client: it wraps the caller's settings and header builder, builds an OkHttp client
 * with an auth interceptor, and sends requests to a Volley queue. Auth requests get a reference
 * back to this client; when token auth is enabled, they are handed to the auth client while a
 * token request is in progress instead of being sent. Other requests are built off the main thread
 * and queued. API-resolution calls and init delegate to apiResolveClient() and authClient(), which
 * subclasses supply. getOkHttpClient returns null until initWith has been called.
 */
package com.xl.basic.network.auth.internal;

import com.android.volley.Request;
import com.xl.basic.coreutils.android.AndroidUtil;
import com.xl.basic.coreutils.concurrent.XLThreadPool;
import com.xl.basic.network.auth.api.AbsRequestClient;
import com.xl.basic.network.auth.api.ClientSettings;
import com.xl.basic.network.auth.api.HeadersBuilder;
import com.xl.basic.network.auth.api.HeadersProvider;
import com.xl.basic.network.auth.request.AuthRequest;
import com.xl.basic.network.thunderserver.request.RequestLike;
import com.xl.basic.network.volley.VolleyRequestManager;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public abstract class RequestClientBase extends AbsRequestClient {
    private final SettingsWrap mSettings;
    private final HeadersWrap mHeadersWrap;
    private OkHttpClient mOkHttpClient;

    public RequestClientBase(ClientSettings settings, HeadersBuilder baseHeadersBuilder,
                             Class<? extends HeadersWrap> implHeadersWrap) {
        mSettings = new SettingsWrap(settings);
        // Passes this so the created wrap can reach the client that owns it.
        mHeadersWrap = createHeadersWrap(this, baseHeadersBuilder,
                implHeadersWrap);
    }

    public RequestClientBase(SettingsWrap settingsWrap, HeadersWrap headersWrap) {
        mSettings = settingsWrap;
        mHeadersWrap = headersWrap;
    }

    /**
     * Reflection finds only a public constructor taking (RequestClientBase, HeadersBuilder); a
     * null class or any reflective failure falls back to a plain HeadersWrap, so a wrap is always
     * returned.
     */
    public static HeadersWrap createHeadersWrap(RequestClientBase rc, HeadersBuilder baseHeadersBuilder,
                                                Class<? extends HeadersWrap> implHeadersWrap) {
        if (implHeadersWrap != null) {
            try {
                return implHeadersWrap.getConstructor(RequestClientBase.class, HeadersBuilder.class)
                        .newInstance(rc, baseHeadersBuilder);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
        return new HeadersWrap(rc, baseHeadersBuilder);
    }

    public HeadersWrap getHeadersWrap() {
        return mHeadersWrap;
    }

    public SettingsWrap getSettingsWrap() {
        return mSettings;
    }

    @Override
    public HeadersBuilder headers() {
        return getHeadersWrap();
    }

    @Override
    public ClientSettings settings() {
        return getSettingsWrap();
    }

    @Override
    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    /**
     * Creates a new interceptor bound to this client on each call.
     */
    public Interceptor getOkHttpInterceptor() {
        return new AuthClientInterceptor(this);
    }

    /**
     * Sets 5-second connect and read timeouts, turns off the HTTP cache and adds the auth
     * interceptor; each call replaces the stored client with a newly built one.
     */
    public void initWith(OkHttpClient.Builder builder) {
        builder.connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .cache(null)
                .addInterceptor(getOkHttpInterceptor());
        mOkHttpClient = builder.build();
    }

    @Override
    public void addRequest(Request<?> request) {
        addVolleyRequestImpl(request);
    }

    @Override
    public void addRequest(final RequestLike request) {
        final boolean isAuthRequest = request instanceof AuthRequest;
        if (isAuthRequest) {
            ((AuthRequest) request).setRequestClient(this);
        }
        // The device-id binding is checked before the in-progress check, so a change is seen
        // before deciding whether to hold the request.
        if (isAuthRequest && authClient().isAuthTokenEnable()) {
            // 正在获取 auth token 时，请求先挂起，获取之后再进行请求
            authClient().checkBindDeviceIdChange();
            // A held request is given to the auth client and is neither built nor queued here.
            if (authClient().isRequestingToken()) {
                authClient().addBlockedRequest((AuthRequest) request);
                return;
            }
        }
        // 在主线程时切换到工作线程构建请求
        if (AndroidUtil.isCurrentInMainThread()) {
            XLThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    RequestClientBase.this.addVolleyRequestImpl(request.build());
                }
            });
        } else {
            RequestClientBase.this.addVolleyRequestImpl(request.build());
        }
    }

    /**
     * Every request sent by this class ends here; subclasses can override it to send requests to a
     * different queue.
     */
    protected void addVolleyRequestImpl(Request<?> request) {
        VolleyRequestManager.getUnsafeHttpsRequestQueue().add(request);
    }

    /**
     * headers() returns mHeadersWrap, so providers are added to and removed from that wrap.
     */
    public void addHeadersProvider(HeadersProvider addHeader) {
        headers().addHeadersProvider(addHeader);
    }

    public void removeHeadersProvider(HeadersProvider removeHeader) {
        headers().removeHeadersProvider(removeHeader);
    }

    @Override
    public void checkPendingRequests() {
        apiResolveClient().checkPendingRequests();
    }

    @Override
    public void refreshApiResolveConfig() {
        apiResolveClient().refreshApiResolveConfig();
    }

    @Override
    public void checkChangeResolveForError(String url, Throwable error) {
        apiResolveClient().checkChangeResolveForError(url, error);
    }

    @Override
    public void requestApiResolveConfigIfNeed(Runnable pendingRequest) {
        apiResolveClient().requestApiResolveConfigIfNeed(pendingRequest);
    }

    @Override
    public void init() {
        authClient().init();
    }
}
