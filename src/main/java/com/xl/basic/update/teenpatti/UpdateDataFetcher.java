/*
 * Fetches update instructions from the server and saves them to a local file. requestUpgrade sends
 * a non-cached request to the URL supplied by UpdateModule. It turns the JSON reply into exactly
 * one listener call: an UpdateInfo for an offer or for "no update", or an ErrorInfo otherwise.
 * readUpgradeInfoCache and writeUpgradeInfoCache store and restore an UpdateInfo in a
 * caller-chosen file and swallow I/O errors, so a failed read looks the same as no cache.
 */
package com.xl.basic.update.teenpatti;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xl.basic.coreutils.io.FileUtil;
import com.xl.basic.coreutils.log.XLLog;
import com.xl.basic.network.ThunderNetworkClient;
import com.xl.basic.network.client.BaseNetworkClient;
import com.xl.basic.network.thunderserver.request.AuthJsonRequestLike;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

class UpdateDataFetcher {

    private static final String TAG = "UpdateManager";

    /**
     * Server result code meaning the app is current. It is reported as success with a no-update
     * UpdateInfo, not as a failure.
     */
    private static final int NO_UPDATE_CODE = 6111;

    public void requestUpgrade(final BaseNetworkClient.ResponseListener<UpdateInfo> listener) {
        String url = UpdateModule.getInstance().getUpdateCheckApiUrl();
        XLLog.d(TAG, "requestUpgrade: " + url);
        AuthJsonRequestLike request = new AuthJsonRequestLike(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                XLLog.d(TAG, "requestUpgrade - onResponse: " + response);
                try {
                    // getInt throws when "code" is missing or not numeric, which lands in the
                    // catch and fails with code -1. A code of 0 with no "data" object still
                    // succeeds, because UpdateInfo.parse maps null to a no-update result.
                    final int code = response.getInt("code");
                    final String msg = response.optString("msg");
                    if (code == 0) {
                        JSONObject data = response.optJSONObject("data");
                        listener.onSuccess(UpdateInfo.parse(true, data));
                    } else if (code == NO_UPDATE_CODE) {
                        listener.onSuccess(UpdateInfo.createNoUpdateInfo());
                    } else {
                        listener.onFail(new BaseNetworkClient.ErrorInfo(code, msg));
                    }
                } catch (JSONException e) {
                    listener.onFail(new BaseNetworkClient.ErrorInfo(-1, "JSONException"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                XLLog.d(TAG, "requestUpgrade - onErrorResponse: " + error);
                listener.onFail(BaseNetworkClient.ErrorInfo.parseVolleyError(error));
            }
        });
        // Turns off Volley's response cache so every check reaches the server.
        request.setShouldCache(false);
        ThunderNetworkClient.add(request);
    }

    public UpdateInfo readUpgradeInfoCache(File cacheFile) {
        XLLog.d(TAG, "readUpgradeInfoCache");
        if (!cacheFile.exists()) {
            return null;
        }
        try {
            UpdateInfo info = FileUtil.readFile(cacheFile, UpdateInfo.class);
            if (info != null) {
                // Marks the result as cached so callers can tell it apart from a fresh server
                // reply.
                info.setFromServer(false);
            }
            return info;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void writeUpgradeInfoCache(UpdateInfo info, File cacheFile) {
        XLLog.d(TAG, "writeUpgradeInfoCache");
        try {
            FileUtil.writeFile(cacheFile, info, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
