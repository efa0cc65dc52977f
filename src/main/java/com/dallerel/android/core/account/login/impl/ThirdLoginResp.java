/*
 * Wraps a JSONObject that login providers fill in as the result sent to callers. Every setter
 * catches JSONException and prints it instead of throwing.
 */
package com.dallerel.android.core.account.login.impl;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdLoginResp {

    private JSONObject mData;

    public ThirdLoginResp() {
        mData = new JSONObject();
    }

    @Override
    public String toString() {
        return mData.toString();
    }

    public void setCode(int code) {
        try {
            mData.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setUserId(long uid) {
        put("user_id", uid);
    }

    public void put(String name, Object value) {
        try {
            mData.put(name, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the internal object itself, so later put calls also change what a caller holds.
     */
    public JSONObject toJSONObject() {
        return mData;
    }
}
