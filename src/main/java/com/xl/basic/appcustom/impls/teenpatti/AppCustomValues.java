/*
 * Wraps a JSON object of custom values read from an asset and offers typed lookups with defaults.
 * A data key selects one nested object as the value section; values() resolves and caches that
 * section on first use, and setData clears the cache and calls the onValuesLoaded hook for
 * subclasses.
 */
package com.xl.basic.appcustom.impls.teenpatti;

import android.text.TextUtils;

import com.xl.basic.coreutils.encoding.Base64Util;
import com.xl.basic.coreutils.io.FileUtil;

import org.json.JSONObject;

public class AppCustomValues {

    private JSONObject mData;
    private JSONObject mValues;
    private String mDataKey;

    /**
     * A null data leaves mData unset, so values() later yields an empty object and every lookup
     * returns its default.
     */
    public AppCustomValues(JSONObject data, String dataKey) {
        mDataKey = dataKey;
        if (data != null) {
            setData(data);
        }
    }

    public static AppCustomValues fromAssets(String fileName, String dataKey) {
        JSONObject data = loadJSONDataFromAssets(fileName);
        return new AppCustomValues(data, dataKey);
    }

    public static JSONObject loadJSONDataFromAssets(String fileName) {
        String dataString = FileUtil.readFileFromAssets(fileName);
        // Content without JSON braces is treated as Base64-encoded
        if(!TextUtils.isEmpty(dataString) && !dataString.contains("{")) {
            dataString = Base64Util.decodeToString(dataString, "UTF-8");
        }

        // Any parse failure, such as empty or non-JSON content, is swallowed and null is returned,
        // giving the caller an instance with no data.
        JSONObject json = null;
        try {
            json = new JSONObject(dataString);
        } catch (Throwable ignored) {

        }
        return json;
    }

    public JSONObject values() {
        if (mValues != null) {
            return mValues;
        }
        if (mData != null) {
            // An empty data key uses the whole document; otherwise a missing or non-object entry
            // under the key leaves mValues null, and it becomes an empty object below.
            if (TextUtils.isEmpty(mDataKey)) {
                mValues = mData;
            } else {
                mValues = mData.optJSONObject(mDataKey);
            }
        }
        // The empty fallback is cached as well, so only a later setData replaces it.
        if (mValues == null) {
            mValues = new JSONObject();
        }
        return mValues;
    }

    public String optString(String key, String defaultValue) {
        return values().optString(key, defaultValue);
    }

    public String optString(String key) {
        return optString(key, "");
    }

    public int optInt(String key, int defaultValue) {
        return values().optInt(key, defaultValue);
    }

    public int optInt(String key) {
        return optInt(key, 0);
    }

    public long optLong(String key, long defaultValue) {
        return values().optLong(key, defaultValue);
    }

    public long optLong(String key) {
        return optLong(key, 0);
    }

    public boolean optBoolean(String key, boolean defaultValue) {
        return values().optBoolean(key, defaultValue);
    }

    public boolean optBoolean(String key) {
        return optBoolean(key, false);
    }

    protected String getDataKey() {
        return mDataKey;
    }

    protected final void setData(JSONObject data) {
        mData = data;
        mValues = null;
        onValuesLoaded();
    }

    protected void onValuesLoaded() {
    }

}
