package com.dallerel.android.xlbasic;

import com.dallerel.android.core.mmkv.GameMmkv;
import com.xl.basic.appcustom.base.AppCustomBase;
import com.xl.basic.coreutils.application.XLApplicationBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's basic facts (product, version, channel, language, device) for pages, headers and the
 * about dialog, and a JSON to Map conversion for handing JSON to pages.
 */
public class AppBasicInfo {

    /**
     * A HashMap, so key order is not kept. A later put with the same key replaces the value.
     */
    private final Map<String, Object> mInfo = new HashMap<>();

    public static AppBasicInfo build() {
        AppBasicInfo info = new AppBasicInfo();
        info.put("productId", getProductId());
        info.put("versionName", getVersionName());
        info.put("versionCode", getVersionCode());
        info.put("channelId", getChannelId());
        info.put("subChannelId", getSubChannelId());
        info.put("language", getAppLanguageCode());
        // Read on every build, so the device id currently known is used.
        info.put("deviceId", XLAuthHeaders.getInstance().getDeviceId());
        info.put("packageName", XLApplicationBase.getContext().getPackageName());
        return info;
    }

    /**
     * Returns this so puts can be chained. Keys set by build can be overwritten this way.
     */
    public AppBasicInfo put(String key, Object value) {
        mInfo.put(key, value);
        return this;
    }

    public Map<String, Object> toMap() {
        // Returns a copy, so changes to the returned map do not reach this info.
        return new HashMap<>(mInfo);
    }

    public static String getProductId() {
        return AppCustomBase.getAppCustomOptions().getProductId();
    }

    public static int getVersionCode() {
        return AppCustomBase.getAppPackageInfo().getVersionCode();
    }

    public static String getVersionName() {
        return AppCustomBase.getAppPackageInfo().getVersionName();
    }

    public static String getChannelId() {
        return XLBasicLibrary.getChannelId();
    }

    /**
     * The sub channel the install was attributed to (from the AB plan config), or empty.
     */
    public static String getSubChannelId() {
        String subChannel = GameMmkv.INSTANCE.getInstallSubChannel();
        // A null sub channel becomes "", so pages always get a string.
        return subChannel == null ? "" : subChannel;
    }

    public static String getAppLanguageCode() {
        return XLAuthHeaders.getPackageLanguageCode();
    }

    /**
     * Converts a JSON object to a Map, nested objects to Maps and arrays to Lists; null gives an
     * empty map.
     */
    public static Map<String, Object> toMap(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        if (json == null) {
            return map;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(json.opt(key)));
        }
        return map;
    }

    private static Object toValue(Object value) {
        if (value instanceof JSONObject) {
            // Nested objects are converted recursively, so the result is as deep as the JSON.
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.opt(i)));
            }
            return list;
        }
        // JSONObject.NULL becomes Java null. The key stays in the map, or the slot in the list,
        // with a null value.
        if (value == JSONObject.NULL) {
            return null;
        }
        // Other values stay as they are. For example, {"a":[1,{"b":null}]} becomes {a=[1,
        // {b=null}]}.
        return value;
    }
}
