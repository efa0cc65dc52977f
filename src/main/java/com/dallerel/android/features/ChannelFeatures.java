/*
 * Reports fixed build-flavor flags and per-channel game extras, and packs them with the app name
 * into one JSON object that build() caches in sInfo on first use. isGameRummyOnly() checks the
 * rummy flavor first and then falls back to the "rummy_only" flag in the channel extras from
 * GameChannelConfig.
 */
package com.dallerel.android.features;

import com.dallerel.android.R;
import com.dallerel.android.core.config.GameChannelConfig;
import com.xl.basic.coreutils.application.XLApplicationBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Channel features
 */
public class ChannelFeatures {

    /**
     * Holds the result of the first build() call; it is only ever assigned there, so later changes
     * to the channel extras never reach build() output.
     */
    private static Info sInfo;

    public static boolean isChangeFB() {
        // The isGPFlavor() result is discarded, so this returns true for every flavor.
        isGPFlavor();
        return true;
    }

    public static boolean isGameRummyOnly() {
        // isRummyFlavor() returns false, so the extras lookup always runs; missing extras or a
        // missing "rummy_only" key both give false.
        if (isRummyFlavor()) {
            return true;
        } else {
            JSONObject extra = getChannelExtraOfGame();
            if (extra != null) {
                return extra.optBoolean("rummy_only", false);
            }
        }
        return false;
    }

    public static boolean isAutoGuestLogin() {
        return GameChannelConfig.isAutoGuestLogin();
    }

    private static JSONObject getChannelExtraOfGame() {
        return GameChannelConfig.getChannelExtraOfGame();
    }

    /**
     * Build a json that indicates the channel features. The result is cached.
     *
     * @return JSONObject
     */
    public static JSONObject build() {
        if (sInfo != null) {
            // Each later call returns the same JSONObject held by sInfo, so a caller that edits it
            // changes what every later caller sees.
            return sInfo.toJson();
        }
        JSONObject gameExtras = getChannelExtraOfGame();
        Info info = new Info();
        info.put("APP_NAME", getAppName());
        info.put("FLAVOR_GP", isGPFlavor());
        info.put("FLAVOR_RUMMY", isRummyFlavor());
        info.put("FLAVOR_TEENPATTIWINNER", false);
        // isGameRummyOnly() reads the channel extras again on its own instead of reusing
        // gameExtras.
        info.put("isGameRummyOnly", isGameRummyOnly());
        if (gameExtras != null) {
            info.put("game_extras", gameExtras);
        }
        sInfo = info;
        return info.toJson();
    }


    private static String getAppName() {
        return XLApplicationBase.getContext().getResources().getString(R.string.app_name);
    }

    public static boolean isGPFlavor() {
        return true;
    }

    public static boolean isRummyFlavor() {
        return false;
    }

    static class Info {
        JSONObject mData;

        Info() {
            mData = new JSONObject();
        }

        @Override
        public String toString() {
            return mData.toString();
        }

        public JSONObject toJson() {
            return mData;
        }

        /**
         * A JSONException, such as one for a NaN or infinite number, is only logged, so the key is
         * simply left out of the result.
         */
        public void put(String key, Object object) {
            try {
                mData.put(key, object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

}
