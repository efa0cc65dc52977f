/*
 * Provides package-level facts for the teenpatti flavour: version, channel, device IDs, region and
 * language. Version values prefer what TeenpattiInfoManager was told about the game core, then the
 * installed package's values, read through PackageManager and cached in static fields of Impl.
 * Channel data comes from TeenpattiInfoManager, device IDs go through SysUtil with the application
 * context, and the core id, core region, share source and sub-channel are fixed strings.
 */
package com.xl.basic.appcustom.impls.teenpatti;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.xl.basic.appcustom.base.AppCustomBase;
import com.xl.basic.appcustom.base.IAppPackageInfo;
import com.xl.basic.coreutils.android.AndroidUtil;
import com.xl.basic.coreutils.android.SysUtil;
import com.xl.basic.coreutils.application.XLApplicationBase;

import org.json.JSONObject;

class AppPackageInfoImpl implements IAppPackageInfo {
    public AppPackageInfoImpl() {
    }

    static class Impl {
        /**
         * Caches of the installed package's version, filled by the first fallback lookup and
         * shared by all instances.
         */
        static String sCurrentVersionName;
        static int sCurrentVersionCode;

        public Impl() {
        }

        public static String getVersionName() {
            String versionName = TeenpattiInfoManager.getInstance().getGameCoreVersionName();
            if (!TextUtils.isEmpty(versionName)) {
                return versionName;
            } else if (!TextUtils.isEmpty(sCurrentVersionName)) {
                return sCurrentVersionName;
            } else {
                Context context = AppCustomBase.getBaseContext();
                if (context != null) {
                    try {
                        sCurrentVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                }
                return sCurrentVersionName;
            }
        }

        public static int getVersionCode() {
            int versionCode = TeenpattiInfoManager.getInstance().getGameCoreVersionCode();
            // Only positive codes count as set; the game-core code starts at 0 in
            // TeenpattiInfoManager.
            if (versionCode > 0) {
                return versionCode;
            } else if (sCurrentVersionCode > 0) {
                return sCurrentVersionCode;
            } else {
                Context context = AppCustomBase.getBaseContext();
                if (context != null) {
                    try {
                        sCurrentVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                }

                // Clamped so callers always get at least 1; e.g. a failed lookup leaves 0, which
                // becomes 1 and is cached, so later calls skip PackageManager.
                if (sCurrentVersionCode <= 0) {
                    sCurrentVersionCode = 1;
                }
                return sCurrentVersionCode;
            }
        }

    }

    @Override
    public String getChannelId() {
        return TeenpattiInfoManager.getInstance().getChannelId();
    }

    @Override
    public String getChannelName() {
        return TeenpattiInfoManager.getInstance().getChannelId();
    }

    @Override
    public JSONObject getChannelExtra(String key) {
        return TeenpattiInfoManager.getChannelExtra(key);
    }

    @Override
    public String getVersionName() {
        return Impl.getVersionName();
    }

    @Override
    public int getVersionCode() {
        return Impl.getVersionCode();
    }

    @Override
    public String getHubbleDeviceId() {
        return SysUtil.getHubbleDeviceId(XLApplicationBase.getContext());
    }

    @Override
    public String getImei() {
        return SysUtil.getImei(XLApplicationBase.getContext());
    }

    @Override
    public String getPackageRegionCode() {
        return AndroidUtil.getCountryCode();
    }

    @Override
    public String getPackageLanguageCode() {
        // Falls back to "en" when no language code has been set or it was set empty.
        String languageCode = TeenpattiInfoManager.getInstance().getCurrentLanguageCode();
        if (!TextUtils.isEmpty(languageCode)) {
            return languageCode;
        }
        return "en";
    }

    @Override
    public String getAppCoreId() {
        return "tp";
    }

    @Override
    public String getAppCoreRegion() {
        return "in";
    }

    @Override
    public String getSharePageFrom() {
        return "";
    }

    @Override
    public String getSubChannel() {
        return "";
    }
}
