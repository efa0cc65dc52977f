package com.xl.basic.network.volley;

import android.os.SystemClock;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.xl.basic.network.auth.request.RequestUtils;

import org.json.JSONObject;

/**
 * Volley JSON object request that logs how long the listener took with each response.
 */
public class BaseJsonObjectRequest extends JsonObjectRequest {

    public BaseJsonObjectRequest(int method, String url, JSONObject jsonRequest,
                                 Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    public static void logDeliverResponseCostTime(String url, long startTime) {
        RequestUtils.logDeliverResponseCostTime(url, startTime);
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        long start = SystemClock.elapsedRealtime();
        super.deliverResponse(response);
        logDeliverResponseCostTime(getUrl(), start);
    }
}
