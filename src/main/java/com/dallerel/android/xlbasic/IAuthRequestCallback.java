package com.dallerel.android.xlbasic;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Result of a request sent through XLAuthClientManager: the response body, or the network error.
 */
public interface IAuthRequestCallback {

    void callWithResponse(JSONObject response);

    /**
     * Also receives a ParseError, with nothing sent, when performLoginApiRequest gets a body that
     * is not valid JSON.
     */
    void callWithResponseError(VolleyError error);
}
