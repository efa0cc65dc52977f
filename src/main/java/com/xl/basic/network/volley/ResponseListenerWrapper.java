/*
 * Wraps a success listener and an error listener so that each is called at most once and then
 * released. After a success, both references are dropped.
 */
package com.xl.basic.network.volley;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ResponseListenerWrapper<T> implements Response.ErrorListener, Response.Listener<T> {

    private Response.ErrorListener mErrorListener;

    private Response.Listener<T> mListener;

    public ResponseListenerWrapper(Response.Listener<T> listener,
                                   Response.ErrorListener errorListener) {
        mErrorListener = errorListener;
        mListener = listener;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (mErrorListener != null) {
            mErrorListener.onErrorResponse(error);
            // Only the error listener is dropped here, so a later success can still reach the
            // success listener.
            mErrorListener = null;
        }
    }

    @Override
    public void onResponse(T response) {
        if (mListener != null) {
            mListener.onResponse(response);
            mListener = null;
        }
        clear();
    }

    public void clear() {
        mErrorListener = null;
        mListener = null;

    }
}
