/*
 * Holds the settings of an authenticated request (method, ApiUri, body, headers, tag, caching,
 * retry policy) and turns them into a Volley request through build(), with subclasses supplying
 * the concrete type via onCreateRequest. A request client must be set before build(), cancel() or
 * a retry, because the signature, handler and URI resolver come from it. When token-error retries
 * are enabled, the caller's error listener is wrapped. An AuthTokenError cause then uses up one
 * retry, drops the built request and re-queues this object through the client after a delay. Other
 * errors are reported to the client before reaching the caller's listener.
 */
package com.xl.basic.network.auth.request;

import android.os.Handler;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.xl.basic.coreutils.misc.UriUtil;
import com.xl.basic.network.auth.api.AbsRequestClient;
import com.xl.basic.network.auth.api.ApiUri;
import com.xl.basic.network.auth.api.AuthTokenError;
import com.xl.basic.network.auth.signature.Signature;
import com.xl.basic.network.thunderserver.request.AuthUri;
import com.xl.basic.network.thunderserver.request.RequestLike;
import com.xl.basic.network.volley.RequestExt;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 具有鉴权功能的 Request 基类
 */
public abstract class AuthRequest<T> implements RequestLike {

    private Map<String, String> mHeaders;
    private ApiUri mUri;
    private Object mTag;
    private int mMethod;
    private String mBody;
    private Response.Listener<T> mListener;
    private Response.ErrorListener mErrorListener;
    /**
     * 包装错误回调用于鉴权错误处理的回调监听器
     */
    private Response.ErrorListener mErrorListenerDelegate;
    private boolean mShouldCache = false;
    private RetryPolicy mRetryPolicy;
    /**
     * Remaining resends allowed after token errors, decremented once per retry, so 2 allows two
     * resends. When it is 0 at build time, build() uses the caller's error listener directly and
     * no retry happens.
     */
    private int mRetryTimesForTokenError = 0;
    private long mRetryDelayMills = 0;

    private AbsRequestClient mRequestClient;
    /**
     * Last Volley request from build(), reused by later builds. The retry path clears it so the
     * resend gets a freshly signed request.
     */
    private Request<?> mRequest;
    /**
     * Created once and reused for every retry, so cancel() can remove a pending post by identity.
     */
    private Runnable mRetryRunnable;

    public AuthRequest(int method, String urlString, String body,
            Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(method, new AuthUri(urlString), body, listener, errorListener);
    }

    public AuthRequest(int method, ApiUri uri, String body,
            Response.Listener<T> listener, Response.ErrorListener errorListener) {
        mMethod = method;
        mUri = uri;
        mListener = listener;
        mErrorListener = errorListener;
        mBody = body;

        setShouldCache(false);
        // 5000 ms timeout with zero Volley-level retries. Token-error resends are handled by this
        // class, not by the policy.
        setRetryPolicy(new DefaultRetryPolicy(5000,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        setRetryDelayMills(500);
    }

    public int getMethod() {
        return mMethod;
    }

    public String getUrl() {
        return mUri.toString();
    }

    public Object getTag() {
        return mTag;
    }

    @Override
    public void setTag(Object tag) {
        mTag = tag;
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    public void setHeaders(Map<String, String> map) {
        mHeaders = map;
    }

    /**
     * The map is created lazily. Headers reach the built request only if it implements RequestExt.
     */
    public final void putHeader(String name, String value) {
        if (mHeaders == null) {
            mHeaders = new HashMap<>();
        }
        mHeaders.put(name, value);
    }

    public final void putHeaders(Map<String, String> headers) {
        if (mHeaders == null) {
            mHeaders = new HashMap<>();
        }
        mHeaders.putAll(headers);
    }

    public final void putHeaders(List<Pair<String, String>> headers) {
        if (mHeaders == null) {
            mHeaders = new HashMap<>();
        }
        for (Pair<String, String> pair : headers) {
            // Pairs with an empty or null name are skipped; a null value is stored as given.
            if (TextUtils.isEmpty(pair.first)) {
                continue;
            }
            mHeaders.put(pair.first, pair.second);
        }
    }

    public void putHeaders(String headers) {
        // Parses raw header text into name/value pairs, then uses the list overload with its
        // empty-name filtering.
        putHeaders(UriUtil.parseHttpHeaderPairs(headers));
    }

    @Override
    public void setShouldCache(boolean shouldCache) {
        mShouldCache = shouldCache;
    }

    public final boolean shouldCache() {
        return mShouldCache;
    }

    @Override
    public void setRetryPolicy(RetryPolicy policy) {
        mRetryPolicy = policy;
    }

    /**
     * Cancels both the current Volley request and any pending delayed resend. Reaching the handler
     * requires a request client.
     */
    public void cancel() {
        if (mRequest != null) {
            mRequest.cancel();
        }
        if (mRetryRunnable != null) {
            getHandler().removeCallbacks(mRetryRunnable);
        }
    }

    public boolean isCanceled() {
        // Reports false before the first build() and while a resend is pending, because mRequest
        // is null then.
        if (mRequest != null) {
            return mRequest.isCanceled();
        }
        return false;
    }

    public long getRetryDelayMills() {
        return mRetryDelayMills;
    }

    public void setRetryDelayMills(long retryDelayMills) {
        mRetryDelayMills = retryDelayMills;
    }

    public int getRetryTimesForTokenError() {
        return mRetryTimesForTokenError;
    }

    public void setRetryTimesForTokenError(int retryTimes) {
        mRetryTimesForTokenError = retryTimes;
    }

    /**
     * Created on first use and cached, so every build shares one wrapper and one retry counter.
     */
    private Response.ErrorListener getRetryErrorListener() {
        if (mErrorListenerDelegate != null) {
            return mErrorListenerDelegate;
        }
        mErrorListenerDelegate = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Throwable cause = error.getCause();
                boolean handle = false;
                if (cause instanceof AuthTokenError) {
                    // Example with one retry left: the first token error drops the count to 0 and
                    // schedules a resend, and the caller is not told. A second token error finds 0
                    // and goes to the caller's listener.
                    if (mRetryTimesForTokenError > 0) {
                        mRetryTimesForTokenError--;
                        handle = true;
                        // Without clearing this, the next build() would reuse the failed request
                        // instead of creating a new one with a fresh signature.
                        mRequest = null;
                        if (mRetryRunnable == null) {
                            mRetryRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    // Removes any other queued posts of this runnable before
                                    // re-queuing, so the resend is not added twice.
                                    getHandler().removeCallbacks(this);
                                    getRequestClient().addRequest(AuthRequest.this);
                                }
                            };
                        }
                        getHandler().postDelayed(mRetryRunnable, mRetryDelayMills);
                    }
                } else {
                    // Errors other than token errors pass their cause to the client's resolution
                    // check before the caller sees them.
                    getRequestClient().checkChangeResolveForError(getUrl(), error.getCause());
                }
                // A token error with no retries left also falls through to the caller here.
                if (!handle && mErrorListener != null) {
                    mErrorListener.onErrorResponse(error);
                }
            }
        };
        return mErrorListenerDelegate;
    }

    protected abstract Request<?> onCreateRequest(int method, String url, String body,
            Response.Listener<T> listener, Response.ErrorListener errorListener,
            Signature signature);

    protected AbsRequestClient getRequestClient() {
        return mRequestClient;
    }

    public void setRequestClient(AbsRequestClient requestClient) {
        mRequestClient = requestClient;
        // Gives an AuthUri without a resolver the client's resolver; an AuthUri that already has
        // one keeps it.
        if (mRequestClient != null
                && mUri instanceof AuthUri
                && ((AuthUri)mUri).getResolver() == null) {
            ((AuthUri)mUri).setResolver(mRequestClient.getApiUriResolver());
        }
    }

    protected Handler getHandler() {
        // Requires a request client; with none set this dereferences null.
        return mRequestClient.getHandler();
    }

    @Override
    public final Request<?> build() {
        Request<?> request = mRequest;
        // The retry count is read only when a new request is created, so changing it later does
        // not affect a cached request.
        if (request == null) {
            Response.ErrorListener errorListener = mErrorListener;
            if (mRetryTimesForTokenError > 0) {
                errorListener = getRetryErrorListener();
            }
            // getUrl() is evaluated on every new build, so the AuthUri's resolver takes part each
            // time.
            request = onCreateRequest(getMethod(), getUrl(), mBody,
                    mListener, errorListener, mRequestClient.authClient().getSignatureOrDefault());
        }

        // Headers, tag, cache flag and retry policy are applied again on every call, including for
        // a reused request.
        if (mHeaders != null && request instanceof RequestExt) {
            ((RequestExt)request).putHeaders(mHeaders);
        }

        if (getTag() != null) {
            request.setTag(getTag());
        }

        request.setShouldCache(shouldCache());

        if (mRetryPolicy != null) {
            request.setRetryPolicy(mRetryPolicy);
        }

        mRequest = request;
        return request;
    }
}
