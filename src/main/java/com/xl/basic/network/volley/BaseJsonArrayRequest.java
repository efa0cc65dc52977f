/*
 * A Volley JSON array request that times its own response delivery. deliverResponse records the
 * elapsed-realtime clock, runs the normal listener delivery, then passes the URL and start time to
 * the shared logger in BaseJsonObjectRequest.
 */
package com.xl.basic.network.volley;

import android.os.SystemClock;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import org.json.JSONArray;

public class BaseJsonArrayRequest extends JsonArrayRequest {

    public BaseJsonArrayRequest(String url, Response.Listener<JSONArray> listener,
                                Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    public BaseJsonArrayRequest(int method, String url, JSONArray jsonRequest,
                                Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    @Override
    protected void deliverResponse(JSONArray response) {
        // Elapsed realtime rather than wall-clock time, so clock changes do not skew the
        // measurement.
        long start = SystemClock.elapsedRealtime();
        super.deliverResponse(response);
        BaseJsonObjectRequest.logDeliverResponseCostTime(getUrl(), start);
    }
}
