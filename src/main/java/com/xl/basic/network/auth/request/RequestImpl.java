/*
 * Extends the Volley Request with a header map, a response-listener wrapper and a request client.
 * Caller headers go into the map through putHeader and putHeaders. The first getHeaders() call
 * merges the client's shared headers once, and these overwrite caller entries of the same name.
 * Responses are delivered through the wrapper and the time taken is logged, while cancel() also
 * clears the wrapper.
 */
package com.xl.basic.network.auth.request;

import android.os.SystemClock;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.xl.basic.coreutils.misc.UriUtil;
import com.xl.basic.network.auth.api.AbsRequestClient;
import com.xl.basic.network.volley.RequestExecuteListener;
import com.xl.basic.network.volley.RequestExt;
import com.xl.basic.network.volley.ResponseListenerWrapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 扩展原有 Volley 功能的 Request 实现
 */
public abstract class RequestImpl<T>
        extends Request<T>
        implements RequestExecuteListener, RequestExt {

    /**
     * getHeaders returns this map itself, so subclasses that edit the result, such as
     * SigRequestImpl removing Content-Type, change it for later calls.
     */
    private final HashMap<String, String> mHeaders = new HashMap<>();
    /** 响应回调的包装器 */
    protected ResponseListenerWrapper<T> mListener = null;
    protected AbsRequestClient mRequestClient;
    private boolean mIsBuildHeaders = false;

    private RequestImpl(int method, String url, ResponseListenerWrapper<T> listener,
            AbsRequestClient requestClient) {
        // The wrapper is also handed to Volley as its error listener, so both success and error
        // callbacks pass through it.
        super(method, url, listener);
        mListener = listener;
        mRequestClient = requestClient;
    }

    public RequestImpl(int method, String url,
            Response.Listener<T> listener, Response.ErrorListener errorListener,
            AbsRequestClient requestClient) {
        this(method, url, new ResponseListenerWrapper<T>(listener, errorListener), requestClient);
    }

    public AbsRequestClient getRequestClient() {
        return mRequestClient;
    }

    /**
     * Hook with no default behaviour.
     */
    @Override
    public void onBeforeExecuteRequest() {
        // do nothing
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        checkBuildHeaders();
        return mHeaders;
    }

    @Override
    protected void deliverResponse(T response) {
        // Start time for the delivery cost that RequestUtils logs after the listener returns.
        long deliverResponseStartTime = SystemClock.elapsedRealtime();
        if (mListener != null) {
            mListener.onResponse(response);
        }
        RequestUtils.logDeliverResponseCostTime(getUrl(), deliverResponseStartTime);
    }

    @Override
    public void cancel() {
        super.cancel();

        if (mListener != null) {
            // Runs after Volley's own cancel, so the wrapper is cleared once the request is marked
            // cancelled.
            mListener.clear();
        }
    }

    @Override
    public final void putHeader(String name, String value) {
        mHeaders.put(name, value);
    }

    @Override
    public final void putHeaders(Map<String, String> headers) {
        mHeaders.putAll(headers);
    }

    @Override
    public final void putHeaders(List<Pair<String, String>> headers) {
        for (Pair<String, String> pair : headers) {
            if (TextUtils.isEmpty(pair.first)) {
                continue;
            }
            mHeaders.put(pair.first, pair.second);
        }
    }

    @Override
    public void putHeaders(String headers) {
        putHeaders(UriUtil.parseHttpHeaderPairs(headers));
    }

    /**
     * 添加 RequestClient 的公共 Headers
     */
    private void checkBuildHeaders() {
        if (!mIsBuildHeaders) {
            // The flag is set before merging so later calls never merge again. Client headers are
            // put after caller headers, so on a shared name the client's value wins.
            mIsBuildHeaders = true;
            if (mRequestClient != null) {
                putHeaders(mRequestClient.headers().build());
            }
        }
    }
}
