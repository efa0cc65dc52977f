/*
 * Holds runtime teenpatti values that other code sets and reads: game-core version, current
 * language and channel. The singleton is created lazily through a holder class and keeps its own
 * copy of the custom values for H5 URL lookups. Channel data comes from a packaged JSON asset
 * parsed once into the static ChannelConfig, and a packing parameter can override the channel id.
 */
package com.xl.basic.appcustom.impls.teenpatti;

import android.text.TextUtils;

import com.xl.basic.coreutils.io.FileUtil;
import com.xl.basic.packing.AppPacking;

import org.json.JSONException;
import org.json.JSONObject;

public class TeenpattiInfoManager {
    private static final String PARAMETER_CHANNEL = "channel";

    /**
     * Stays 0 until setGameCoreVersionCode is called; AppPackageInfoImpl treats 0 as unset and
     * falls back to the package version.
     */
    private int mGameCoreVersionCode = 0;
    private String mGameCoreVersionName;
    private String mCurrentLanguageCode;
    private final AppCustomValues mCustomValues;

    private TeenpattiInfoManager() {
        mCustomValues = AppCustomOptionsImpl.getAppCustomValues();
    }

    public static TeenpattiInfoManager getInstance() {
        return InstanceHolder.sInstance;
    }

    static ChannelConfig getChannelConfig() {
        return ChannelConfig.sPackage;
    }

    public static JSONObject getChannelExtra(String key) {
        return getChannelConfig().getChannelExtra(key);
    }

    public String getGameCoreVersionName() {
        return mGameCoreVersionName;
    }

    public void setGameCoreVersionName(String versionName) {
        mGameCoreVersionName = versionName;
    }

    public int getGameCoreVersionCode() {
        return mGameCoreVersionCode;
    }

    public void setGameCoreVersionCode(int versionCode) {
        mGameCoreVersionCode = versionCode;
    }

    /**
     * Resolution order: the packing parameter "channel" (passed the config id as second argument),
     * then the asset's "pid", then the build-config channel; an exception or empty result from
     * AppPacking drops back to the config id.
     */
    public String getChannelId() {
        String channelId = getChannelConfig().getChannelId();
        String channelIdServer = null;
        try {
            channelIdServer = AppPacking.getPackingParameterValue(PARAMETER_CHANNEL, channelId);
        } catch (Exception ignored) {

        }
        if (!TextUtils.isEmpty(channelIdServer)) {
            return channelIdServer;
        }
        return channelId;
    }

    /**
     * Written into the shared ChannelConfig; it only takes effect when the asset gave no non-empty
     * "pid", since getChannelId prefers mChannelId.
     */
    public void setBuildConfigChannel(String buildConfigChannel) {
        getChannelConfig().mBuildConfigChannel = buildConfigChannel;
    }

    public String getCurrentLanguageCode() {
        return mCurrentLanguageCode;
    }

    public void setCurrentLanguageCode(String languageCode) {
        mCurrentLanguageCode = languageCode;
    }

    public String getH5UrlForKey(String key) {
        // Returns null rather than "" when the key is absent.
        return mCustomValues.optString(key, null);
    }

    static class InstanceHolder {
        static final TeenpattiInfoManager sInstance = new TeenpattiInfoManager();
    }

    static class ChannelConfig {
        private final static String CONFIG_NAME = "teenpatti_package_config.json";
        /**
         * Built during class initialisation, so the asset is read once, when ChannelConfig is
         * first touched.
         */
        private static ChannelConfig sPackage = new ChannelConfig();
        String mBuildConfigChannel = "";
        String mChannelId = "";
        JSONObject mDataJson;

        ChannelConfig() {
            loadConfigure();
        }

        String getChannelId() {
            if (TextUtils.isEmpty(mChannelId)) {
                return mBuildConfigChannel;
            }
            return mChannelId;
        }

        JSONObject getChannelExtra(String key) {
            if (TextUtils.isEmpty(key)) {
                return null;
            }
            if (mDataJson != null) {
                return mDataJson.optJSONObject(key);
            }
            return null;
        }

        private void loadConfigure() {
            String content = FileUtil.readFileFromAssets(CONFIG_NAME);
            if (TextUtils.isEmpty(content)) {
                return;
            }
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(content);
            } catch (JSONException e) {
                // A malformed file leaves jsonObject null, which parse ignores, so the channel id
                // stays "" and getChannelId returns the build-config channel.
                e.printStackTrace();
            }
            parse(jsonObject);
        }

        private void parse(JSONObject data) {
            if (data == null) {
                return;
            }
            mDataJson = data;
            mChannelId = data.optString("pid", mBuildConfigChannel);
        }
    }

}
