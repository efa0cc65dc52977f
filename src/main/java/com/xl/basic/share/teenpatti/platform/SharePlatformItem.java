/*
 * Holds one share target: its package name, an optional title and icon resource id, and the
 * ShareCore that performs the share.
 */
package com.xl.basic.share.teenpatti.platform;

import com.xl.basic.coreutils.application.XLApplicationBase;
import com.xl.basic.share.teenpatti.core.ShareCore;

public class SharePlatformItem {
    /**
     * Stays 0 until setIconDrawableId is called; the factory never sets it.
     */
    private int mIconDrawableId;
    private String mTitle;
    private String mPackageName;
    private ShareCore mShareCore;

    public SharePlatformItem(String packageName) {
        mPackageName = packageName;
    }

    public SharePlatformItem(String packageName, String title) {
        mPackageName = packageName;
        mTitle = title;
    }

    /**
     * Resolves the string once, at construction, through the application's configuration context.
     * XLApplicationBase.getInstance() must therefore return a live instance, and the title does
     * not follow later configuration changes.
     */
    public SharePlatformItem(String packageName, int titleResId) {
        this(packageName, XLApplicationBase.getInstance().getConfigurationContext().getString(titleResId));
    }

    public int getIconDrawableId() {
        return mIconDrawableId;
    }

    public void setIconDrawableId(int iconDrawableId) {
        mIconDrawableId = iconDrawableId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public ShareCore getShareCore() {
        return mShareCore;
    }

    public void setShareCore(ShareCore shareCore) {
        mShareCore = shareCore;
    }
}
