/*
 * A Volley string request that times listener delivery the same way the JSON array request does.
 * It also adds detail to out-of-memory failures raised while parsing.
 */
package com.xl.basic.network.volley;

import android.os.SystemClock;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public class BaseStringRequest extends StringRequest {

    public BaseStringRequest(int method, String url, Response.Listener<String> listener,
                             Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    public BaseStringRequest(String url, Response.Listener<String> listener,
                             Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    @Override
    protected void deliverResponse(String response) {
        long start = SystemClock.elapsedRealtime();
        super.deliverResponse(response);
        BaseJsonObjectRequest.logDeliverResponseCostTime(getUrl(), start);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            return super.parseNetworkResponse(response);
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
            // Throws a new OutOfMemoryError whose message adds the response byte length and the
            // URL, which shows what payload was being decoded. The original error is only printed
            // and is not chained as a cause.
            throw new OutOfMemoryError(error.getMessage() + " dataLength = " + response.data.length
                    + " url = " + getUrl());
        }
    }
}
