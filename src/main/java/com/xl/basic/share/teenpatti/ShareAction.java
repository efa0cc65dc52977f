/*
 * Runs one share attempt for ShareHelper and reports its outcome once. doShareAction stores the
 * context, platform and share info, then builds a loading dialog and a ShareCoreListener. It
 * either shares directly through the platform's share core or, for APK shares, first runs
 * ShareApkTransformTask and shares when that completes. Completion, cancelling the dialog and
 * cancel() all lead to notifyShareResultCallback and reset, and reset clears the stored fields
 * that later callbacks check before acting.
 */
package com.xl.basic.share.teenpatti;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;

import com.xl.basic.coreutils.application.XLApplicationBase;
import com.xl.basic.coreutils.log.XLLog;
import com.xl.basic.share.teenpatti.core.ShareCoreListener;
import com.xl.basic.share.teenpatti.jobs.Cancellable;
import com.xl.basic.share.teenpatti.jobs.ShareApkTransformTask;
import com.xl.basic.share.teenpatti.model.ShareApkInfo;
import com.xl.basic.share.teenpatti.model.ShareInfo;
import com.xl.basic.share.teenpatti.platform.SharePlatformItem;

import one.library.framework.utils.ToastUtil;

class ShareAction implements Cancellable {

    private static final String TAG = "ShareHelper";
    /**
     * Package-visible so ShareHelper.onActivityResult can reach the platform's share core; null
     * after reset.
     */
    SharePlatformItem mSharePlatformItem;
    private Application mContext;
    private ShareInfo mShareInfo;
    private LoadingProgressDialog mIndicatorDialog;
    private boolean mCancelled = false;
    /**
     * Identifies the listener of the current run; an APK transform that finishes after reset finds
     * null here and does not start a share.
     */
    private ShareCoreListener mActiveShareCoreListener;

    ShareAction() {

    }

    public boolean isCancelled() {
        return mCancelled;
    }

    public void setCancelled(boolean cancelled) {
        mCancelled = cancelled;
    }

    void reset() {
        XLLog.d(TAG, "reset()");
        mContext = null;
        mSharePlatformItem = null;
        mShareInfo = null;
        mIndicatorDialog = null;
        mActiveShareCoreListener = null;
        setCancelled(false);
    }

    void doShareAction(final Context context,
                       final SharePlatformItem platformItem,
                       final ShareInfo shareInfo,
                       final ShareHelper.DirectShareListener listener) {
        mContext = (Application) context.getApplicationContext();
        mSharePlatformItem = platformItem;
        mShareInfo = shareInfo;
        mIndicatorDialog = new LoadingProgressDialog(context);
        // Cancelling the dialog marks the action cancelled and reports failure at once. When the
        // core later calls onShareComplete, isCancelled makes it reset without a second report.
        mIndicatorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                XLLog.d(TAG, "mIndicatorDialog--onCancel");
                mIndicatorDialog = null;
                //auto cancel
                cancel();
                notifyShareResultCallback(false, listener, shareInfo);
            }
        });
        ShareCoreListener shareCoreListener = new ShareCoreListener() {
            @Override
            public void hideLoading() {
                XLLog.d(TAG, "onShareComplete--hideLoading");
                if (mIndicatorDialog != null) {
                    mIndicatorDialog.dismiss();
                    mIndicatorDialog = null;
                }
            }

            @Override
            public void onShareComplete(boolean isShareSuccess) {
                XLLog.d(TAG, "onShareComplete--isShareSuccess=" + isShareSuccess);
                if (mIndicatorDialog != null) {
                    mIndicatorDialog.dismiss();
                    mIndicatorDialog = null;
                }
                // A cancelled or already reset action ends silently, so each attempt reports at
                // most one result through this path.
                if (isCancelled()
                        || mContext == null
                        || mSharePlatformItem == null
                        || mShareInfo == null) {
                    reset();
                    return;
                }
                notifyShareResultCallback(isShareSuccess, listener, shareInfo);
                reset();
            }
        };
        mActiveShareCoreListener = shareCoreListener;
        // APK shares always show the dialog while the transform runs; other shares show it only
        // when the core's share call returns true.
        boolean showIndicatorDialog = false;
        if (shareInfo instanceof ShareApkInfo) {
            showIndicatorDialog = true;
            ShareApkTransformTask shareApkTransformTask = new ShareApkTransformTask((ShareApkInfo) shareInfo,
                    new ShareApkTransformTask.OnShareApkTransformListener() {
                        @Override
                        public void onShareApkTransformComplete(ShareApkInfo shareInfoTransformed) {
                            // Drops the share if the user cancelled or a newer directShare reset
                            // this action while the transform was running.
                            if (isCancelled() || mActiveShareCoreListener != shareCoreListener) {
                                XLLog.d(TAG, "onShareApkTransformComplete--ShareAction is cancelled!!");
                                return;
                            }
                            platformItem.getShareCore().share(context, shareInfoTransformed, shareCoreListener);
                        }
                    });
            shareApkTransformTask.execute();
        } else {
            //此方法内db会调用自己的回调，此处不要回调，会回调两次
            showIndicatorDialog = platformItem.getShareCore().share(context, shareInfo, shareCoreListener);
        }
        // If the core completed synchronously and dismissed the dialog, the field is already null
        // and nothing is shown.
        if (showIndicatorDialog && mIndicatorDialog != null) {
            mIndicatorDialog.show();
        }
    }

    /**
     * Delivers the result to the listener, sends the share_result report and shows a success or
     * failure toast, skipping the toast for the "more" pseudo-package. Once reset has cleared the
     * platform or share info it returns without doing anything.
     */
    private void notifyShareResultCallback(boolean isShareSuccess, ShareHelper.DirectShareListener notify, ShareInfo shareInfo) {
        XLLog.d(TAG, "notifyShareResultCallback");
        if (mSharePlatformItem == null || mShareInfo == null) {
            return;
        }
        // Dialog cancellation arrives here as false and is reported as a failure, not as
        // SHARE_RESULT_CANCEL.
        int shareResult = isShareSuccess ? ShareConst.SHARE_RESULT_SUCCESS : ShareConst.SHARE_RESULT_FAIL;
        if (notify != null) {
            notify.onShareComplete(mSharePlatformItem, mShareInfo, shareResult);
        }
        // 上报
        reportShareResult(mSharePlatformItem.getPackageName(), shareInfo, shareResult);
        if (ShareConst.PackageName.MORE.equalsIgnoreCase(mSharePlatformItem.getPackageName())) {
            return;
        }
        int stringResId = isShareSuccess ? R.string.share_success : R.string.share_fail;
        ToastUtil.showShort(XLApplicationBase.getContext().getString(stringResId));
    }

    private void reportShareResult(String packageName, ShareInfo shareInfo, int shareResult) {
        ShareReport.reportShareResult(shareInfo.getReportParam(), packageName, shareResult);
    }

    @Override
    public void cancel() {
        XLLog.d(TAG, "cancel()");
        // Repeat calls return early, so the share core is cancelled at most once per action.
        if (isCancelled()) {
            return;
        }

        XLLog.d(TAG, "ShareAction cancel");
        setCancelled(true);
        // Only cores implementing Cancellable can be told to stop their own work.
        if (mSharePlatformItem != null && mSharePlatformItem.getShareCore() instanceof Cancellable) {
            ((Cancellable) mSharePlatformItem.getShareCore()).cancel();
        }
    }

}
