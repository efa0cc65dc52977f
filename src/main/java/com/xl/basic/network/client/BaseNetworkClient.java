/*
 * Base for network service clients: requests go to the shared request client returned by
 * ThunderNetworkClient, cancellation by tag goes to the Volley request queue, and one Handler
 * moves work onto the Android main thread. Subclasses report results through the nested listener
 * interfaces, with ErrorInfo describing failures. ResponseListenerWrapper re-posts a
 * ResponseListener1's callbacks to the main thread, so it can be called from any thread.
 */
package com.xl.basic.network.client;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.xl.basic.network.ThunderNetworkClient;
import com.xl.basic.network.auth.api.AbsRequestClient;
import com.xl.basic.network.thunderserver.request.RequestLike;
import com.xl.basic.network.volley.VolleyRequestManager;

/**
 * 网络服务接口实现基类
 *
 */
public class BaseNetworkClient {

    /**
     * Bound to the main looper in the constructor, so every runnable posted through it runs on the
     * UI thread, whichever thread posts it.
     */
    protected Handler mHandler;

    public BaseNetworkClient() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Cancels every request on the shared Volley queue that carries this tag, and leaves requests
     * with other tags alone.
     */
    protected void cancelAll(Object tag) {
        VolleyRequestManager.getRequestQueue().cancelAll(tag);
    }

    protected void addRequest(Request<?> req) {
        getRequestClient().addRequest(req);
    }

    protected void addRequest(RequestLike requestLike) {
        getRequestClient().addRequest(requestLike);
    }

    public void runInUiThread(Runnable runnable) {
        mHandler.post(runnable);
    }

    /**
     * Both addRequest overloads go through this, so a subclass can override it to send its
     * requests to another client.
     */
    protected AbsRequestClient getRequestClient() {
        return ThunderNetworkClient.getClient();
    }

    protected void runInUiThreadDelayed(Runnable runnable, long delayMillis) {
        mHandler.postDelayed(runnable, delayMillis);
    }

    public static class ErrorInfo {

        /**
         * Used by parseVolleyError when the error carries no HTTP response, which keeps it apart
         * from real HTTP status codes.
         */
        public static final int LOCAL_ERROR_CODE_RESULT_ERROR = -1002;

        public int errorCode;

        public String errorMsg;

        public ErrorInfo(int errorCode, String errorMsg) {
            this.errorCode = errorCode;
            this.errorMsg = errorMsg;
        }

        @Override
        public String toString() {
            return "errorCode=" + errorCode + ", errorMsg='" + errorMsg + '\'';
        }

        public static ErrorInfo build(int errorCode, String errorMsg) {
            return new ErrorInfo(errorCode, errorMsg);
        }

        public static ErrorInfo build(int errorCode, int serverErrorCode, String errorMsg) {
            return build(errorCode, errorMsg);
        }

        /**
         * Example: a reply with status 404 gives errorCode 404, and an error with no
         * networkResponse gives -1002; the message is always empty.
         */
        public static ErrorInfo parseVolleyError(VolleyError volleyError) {
            return build((volleyError.networkResponse == null) ? LOCAL_ERROR_CODE_RESULT_ERROR :
                    volleyError.networkResponse.statusCode, "");
        }
    }

    /**
     * 网络结果返回监听器
     *
     * @param <T>
     */
    public interface ResponseListener<T> {

        void onSuccess(T result);

        void onFail(ErrorInfo errorInfo);
    }

    /**
     * 网络结果返回监听器
     *
     * @param <T>
     */
    public interface ResponseListener1<T> {

        void onSuccess(T result);

        void onFail(String msg);
    }

    /**
     * 网络结果返回监听器
     *
     * @param <T>
     */
    public interface ResponseListener2<T1, T2> {

        void onSuccess(T1 result1, T2 result2);

        void onFail(String msg);
    }

    /**
     * 将回调返回Listener运行在UI线程的封装类
     *
     * @param <T>
     */
    public class ResponseListenerWrapper<T> implements ResponseListener1<T> {

        /**
         * 原始回调
         */
        private ResponseListener1<T> mListener;

        /**
         * 设置原始回调
         *
         * @param listener 原始的回调
         */
        public ResponseListenerWrapper(ResponseListener1<T> listener) {
            // This is a non-static inner class, so it needs an enclosing BaseNetworkClient, whose
            // Handler delivers the callbacks. A null listener is allowed and turns both callbacks
            // into no-ops.
            mListener = listener;
        }

        @Override
        public void onSuccess(final T data) {
            // The null check runs inside the posted runnable, on the UI thread. The data is
            // captured as final, so the listener receives the value passed in here.
            runInUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onSuccess(data);
                    }
                }
            });
        }

        @Override
        public void onFail(final String msg) {
            runInUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onFail(msg);
                    }
                }
            });
        }
    }
}
