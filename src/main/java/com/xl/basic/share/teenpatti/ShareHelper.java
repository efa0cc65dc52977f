/*
 * Entry point for sharing: a singleton that starts one ShareAction per directShare call and drops
 * any unfinished previous action first. It routes activity results carrying the share request code
 * to the current platform's share core. When no platform item exists for a package name, it
 * reports failure to the listener and opens the app market for that package instead.
 */
package com.xl.basic.share.teenpatti;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.xl.basic.coreutils.android.ApkHelper;
import com.xl.basic.coreutils.log.XLLog;
import com.xl.basic.share.teenpatti.model.ShareInfo;
import com.xl.basic.share.teenpatti.platform.SharePlatformFactory;
import com.xl.basic.share.teenpatti.platform.SharePlatformItem;

public class ShareHelper {

    static final String TAG = "ShareHelper";
    private String mInviteCode = "";
    private ShareAction mShareAction;

    private ShareHelper() {
    }

    /**
     * Each call re-runs ApkShareHelper.init, which queues another background check of the cached
     * APK copy.
     */
    public static ShareHelper getInstance() {
        ApkShareHelper.getInstance().init();
        return InstanceHolder.sInstance;
    }

    public void setInviteCode(String inviteCode) {
        mInviteCode = inviteCode;
    }

    public String getInviteCode() {
        return mInviteCode;
    }

    public void directShare(Context context,
                            String packageName,
                            ShareInfo shareInfo,
                            DirectShareListener notify) {
        // Sent before the platform lookup, so the share_to event is recorded even when the target
        // app is missing.
        ShareReport.reportShareTo(shareInfo.getReportParam(), packageName);
        if (this.mShareAction != null) {
            //若上次分享未完成，那么放弃
            reset();
        }
        SharePlatformItem platformItem = SharePlatformFactory.generateSharePlatformBy(packageName);
        if (platformItem == null) {
            if (notify != null) {
                //应用市场跳转不用手动回调，这里兜底回复一下失败状态
                notify.onShareComplete(null, shareInfo, ShareConst.SHARE_RESULT_FAIL);
            }
            // Opens the market page of the requested package.
            ApkHelper.launchAppMarket(context, packageName, true);
            return;
        }
        doShareAction(context, platformItem, shareInfo, notify);
    }

    private void doShareAction(Context context,
                               SharePlatformItem platformItem,
                               ShareInfo shareInfo,
                               DirectShareListener notify) {
        mShareAction = new ShareAction();
        mShareAction.doShareAction(context, platformItem, shareInfo, notify);
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != ShareConst.SHARE_REQUEST_CODE) {
            return false;
        }
        XLLog.d(TAG, "onActivityResult--activity=" + activity + "|requestCode=" + requestCode
                + "|resultCode=" + resultCode + "|data=" + data);
        // After a share completes, ShareAction.reset clears its platform item, so late results
        // return false here.
        if (mShareAction == null || mShareAction.mSharePlatformItem == null) {
            return false;
        }
        return mShareAction.mSharePlatformItem.getShareCore()
                .onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Resetting the old action clears its listener reference, so callbacks still pending from it
     * are ignored.
     */
    private void reset() {
        if (mShareAction != null) {
            mShareAction.reset();
            mShareAction = null;
        }
    }

    public interface DirectShareListener {
        /**
         * 分享结果{@link ShareConst#SHARE_RESULT_SUCCESS}{@link ShareConst#SHARE_RESULT_CANCEL}
         * {@link ShareConst#SHARE_RESULT_FAIL}
         */
        void onShareComplete(SharePlatformItem sharePlatformItem, ShareInfo shareInfo, int shareResult);
    }

    private static class InstanceHolder {
        static ShareHelper sInstance = new ShareHelper();
    }

}
