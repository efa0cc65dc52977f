/*
 * Holds the app-wide update settings (version code, update check API URL and a GP mode flag) and
 * is the entry point for creating upgrade tasks and asking whether an update is known. The single
 * instance is built lazily on first getInstance and registers itself as a global object on the
 * application base at that moment.
 */
package com.xl.basic.update.teenpatti;

import com.xl.basic.coreutils.application.XLApplicationBase;

public class UpdateModule {
    private int mAppVersionCode = 0;
    private String mUpdateCheckApiUrl = "";
    private boolean mIsGPMode = false;

    private UpdateModule() {
        XLApplicationBase.getInstance().putGlobalObject(UpdateModule.class, this);
    }

    public static UpdateModule getInstance() {
        return InstanceHolder.sInstance;
    }

    /**
     * Until this is called, the getters return 0, an empty URL and false.
     */
    public void init(int appVersionCode, String updateCheckApiUrl, boolean isGPMode) {
        mAppVersionCode = appVersionCode;
        mUpdateCheckApiUrl = updateCheckApiUrl;
        mIsGPMode = isGPMode;
    }

    public boolean isGPMode() {
        return mIsGPMode;
    }

    public void setIsGPMode(boolean isGPMode) {
        mIsGPMode = isGPMode;
    }
    
    public int getAppVersionCode() {
        return mAppVersionCode;
    }

    public String getUpdateCheckApiUrl() {
        return mUpdateCheckApiUrl;
    }


    public boolean hasUpdate() {
        return UpdateManager.getInstance().hasUpdate();
    }

    public UpgradeTask newUpgradeTask(boolean isManualChecked) {
        return new UpgradeTaskImpl(isManualChecked);
    }

    private static class InstanceHolder {
        static UpdateModule sInstance = new UpdateModule();
    }
}
