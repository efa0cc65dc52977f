/*
 * Runs one update check and the dialog that may follow it. start hands the server request to a
 * thread pool. A successful reply is checked for an already-downloaded APK, and an automatic check
 * may also start a silent pre-download, before the result is posted to the listener on the main
 * thread. showDialogIfForceUpgrade then chooses between the update dialog and a "no update" toast.
 * The nested dialog task wires the dialog buttons to a web page, the app market, a download or an
 * install, and mirrors UpdateManager's shared download progress into the dialog.
 */
package com.xl.basic.update.teenpatti;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.xl.basic.coreutils.android.AndroidUtil;
import com.xl.basic.coreutils.application.XLApplicationBase;
import com.xl.basic.coreutils.concurrent.XLThreadPool;
import com.xl.basic.coreutils.log.XLLog;
import com.xl.basic.coreutils.misc.StringUtil;
import com.xl.basic.network.client.BaseNetworkClient;
import com.xl.basic.update.teenpatti.download.UpgradeDownloadListener;
import com.xl.basic.update.teenpatti.download.UpgradeDownloader;
import com.xl.basic.update.teenpatti.ui.UpdateDialogFragment;

import java.util.concurrent.atomic.AtomicLong;

public class UpgradeTaskImpl extends UpgradeTask {

    public static final String TAG = "UpdateManager-UpgradeTask";

    /**
     * Shared by all tasks; addAndGet(1) gives the first task id 1001 and the next 1002, and ids
     * stay unique across threads.
     */
    private static AtomicLong sGenTaskId = new AtomicLong(1000);

    private final long mTaskId;
    private boolean mIsManualChecked;

    /**
     * Bound to the main looper, so listener callbacks posted from pool threads run on the UI
     * thread.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set by start and nulled by clearListeners; posted callbacks read it only when they run, so
     * clearing it first drops a pending result.
     */
    private UpgradeCheckListener mResponseListener;

    /**
     * Null until showUpdateDialog succeeds, and replaced each time a dialog is shown.
     */
    private UpdateDialogShowTask mDialogShowTask;

    private final UpdateManager mUpdateManager;


    public UpgradeTaskImpl(boolean isManualChecked) {
        super(isManualChecked);
        mUpdateManager = UpdateManager.getInstance();
        mIsManualChecked = isManualChecked;
        mTaskId = sGenTaskId.addAndGet(1L);
    }

    public long getTaskId() {
        return mTaskId;
    }

    public Handler getMainHandler() {
        return mMainHandler;
    }

    @Override
    public UpdateInfo getCurrentUpgradeInfo() {
        // Returns null until this task has shown a dialog.
        return mDialogShowTask != null ? mDialogShowTask.getUpgradeInfo() : null;
    }

    public boolean isDownloading() {
        return mUpdateManager.isDownloading();
    }

    @Override
    public boolean isManualChecked() {
        return mIsManualChecked;
    }

    public void clearListeners() {
        mResponseListener = null;
        mMainHandler.removeCallbacks(null);
    }

    /**
     * Re-attaches this task's button, show, dismiss and download listeners to the given fragment;
     * does nothing before a dialog has been shown.
     */
    public void setupUpdateDialog(UpdateDialogFragment fragment) {
        if (fragment != null && mDialogShowTask != null) {
            mDialogShowTask.setupWithDialog(fragment);
        }
    }

    @Override
    public void start(UpgradeTask.UpgradeCheckListener listener) {
        mResponseListener = listener;

        // The server request and the APK file check run off the main thread;
        // checkApkDownloadedOrPreDownload asserts this when it reaches the file check.
        XLThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                startUpgradeCheckImpl();
            }
        });
    }

    private void startUpgradeCheckImpl() {
        XLLog.d(TAG, "startUpgradeCheck:");
        fetchUpgradeInfo(isManualChecked(), new BaseNetworkClient.ResponseListener<UpdateInfo>() {
            @Override
            public void onSuccess(final UpdateInfo upgradeInfo) {
                // Runs before the post, so the listener already sees apkDownloaded and
                // apkDownloadPath filled in.
                checkApkDownloadedOrPreDownload(upgradeInfo, isManualChecked());
                upgradeInfo.setManualChecked(isManualChecked());

                XLLog.d(TAG, "startUpgradeCheck - onSuccess: " + upgradeInfo);

                notifyUpgradeResponseSuccess(upgradeInfo);
            }

            @Override
            public void onFail(final BaseNetworkClient.ErrorInfo errorInfo) {
                XLLog.d(TAG, "startUpgradeCheck - onFail: " + errorInfo);

                // A listener that is still set receives onFail first and then onSuccess with a
                // no-update info, so the success path also runs after a failure.
                notifyUpgradeResponseFail(errorInfo);
                //没有升级信息
                notifyUpgradeResponseSuccess(UpdateInfo.newNoUpdateInfo());
            }
        });
    }

    /**
     * Posted instead of called directly so the listener runs on the main thread; the null check
     * happens at run time, after any clearListeners.
     */
    private void notifyUpgradeResponseSuccess(final UpdateInfo upgradeInfo) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mResponseListener != null) {
                    mResponseListener.onSuccess(upgradeInfo);
                }
            }
        });
    }

    private void notifyUpgradeResponseFail(final BaseNetworkClient.ErrorInfo errorInfo) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mResponseListener != null) {
                    mResponseListener.onFail(errorInfo);
                }
            }
        });
    }

    private void fetchUpgradeInfo(boolean forceRequestServer, BaseNetworkClient.ResponseListener<UpdateInfo> listener) {
        XLLog.d(TAG, "fetchUpgradeInfo - forceRequestServer=" + forceRequestServer);

        mUpdateManager.requestUpgradeInfoFromServer(listener, isManualChecked());
    }

    /**
     * Does nothing in GP mode or when there is no upgrade. Otherwise it records whether the APK is
     * already on disk. Only for an automatic check of a pre-download info with no file yet does it
     * start a background download (second argument true), so a later dialog can offer install
     * straight away.
     */
    private void checkApkDownloadedOrPreDownload(UpdateInfo upgradeInfo, boolean isManualChecked) {
        if (UpdateModule.getInstance().isGPMode()) {
            return;
        }

        if (!(upgradeInfo != null && upgradeInfo.hasUpgrade())) {
            return;
        }

        XLLog.d(TAG, "checkApkDownloadedOrPreDownload: isManualChecked = " + isManualChecked);

        // Throws on the main thread because the next step reads the file system.
        XLUpdateUtil.assertWorkThread();

        boolean isApkDownloaded = findAndSetApkDownloadedFile(upgradeInfo, isManualChecked);

        if (upgradeInfo.isPreDownload() && !isApkDownloaded && !isManualChecked) {
            mUpdateManager.downloadApk(upgradeInfo, true);
        }
    }

    /**
     * 查找并设置保存已下载的apk文件
     * 以及设置 upgradeInfo 下载信息字段的值
     */
    protected boolean findAndSetApkDownloadedFile(UpdateInfo upgradeInfo, boolean isManualChecked) {
        //根据版本信息等生成 apk 文件名
        String apkFilePath = UpgradeDownloader.getApkDownloadPath(upgradeInfo);
        boolean isApkDownloaded = XLUpdateUtil.checkIsApkDownloaded(upgradeInfo, apkFilePath);
        XLLog.d(TAG, "findAndSetApkDownloadedFile: isApkDownloaded =" + isApkDownloaded);

        // apkDownloaded is always written, so a stale true is cleared; the path is set only when
        // the file passes the check.
        upgradeInfo.setApkDownloaded(isApkDownloaded);
        if (isApkDownloaded) {
            upgradeInfo.setApkDownloadPath(apkFilePath);
        }
        return isApkDownloaded;
    }

    public void addDownloadListener(final UpgradeDownloadListener listener) {
        mUpdateManager.addDownloadListener(listener);
    }

    public void removeDownloadListener(final UpgradeDownloadListener listener) {
        mUpdateManager.removeDownloadListener(listener);
    }


    /**
     * Prefers the server's message and falls back to the generic check-failed string when errorMsg
     * is empty; error itself must not be null.
     */
    public void showErrorTips(Context context, BaseNetworkClient.ErrorInfo error) {
        if (!StringUtil.isEmpty(error.errorMsg)) {
            XLUpdateUtil.showToast(context, error.errorMsg);
        } else {
            String str = XLApplicationBase.getContext().getString(R.string.upgrade_check_failed);
            XLUpdateUtil.showToast(context, str);
        }
    }

    @Override
    public void showDialogIfForceUpgrade(Context context, UpdateInfo upgradeInfo, OnUpdateDialogActionListener listener) {
        if (context == null || upgradeInfo == null) {
            return;
        }

        // Traced cases: an automatic check with an update and auto-show true shows the dialog,
        // stores the timestamp and marks the info shown. An automatic check with auto-show false
        // does nothing. A manual check with no update shows a toast.
        if (upgradeInfo.hasUpgrade() && //有预下载或者有升级
                (isManualChecked() || //手动检测
                        upgradeInfo.isAutoShowUpdateDialog()) //自动检测并且显示
        ) {
            //显示更新弹窗
            showUpdateDialog(context, upgradeInfo, listener);
            //记录上次更新弹窗显示时间
            UpdatePref.setUpdateDlgLastShowTs(System.currentTimeMillis());
            //设置已经显示的标记
            if (!isManualChecked()) {
                // Only automatic checks mark the info as shown; manual checks leave the flag
                // untouched.
                upgradeInfo.setUpdateDlgShowed(true);
            }
        } else if (isManualChecked()) {
            //说明是手动的检测，需要提示
            String str = context.getString(R.string.upgrade_toast_no_upgrade);
            XLUpdateUtil.showToast(context, str);
        }
    }

    private void showUpdateDialog(Context context, UpdateInfo upgradeInfo, OnUpdateDialogActionListener listener) {
        XLLog.d(TAG, "showUpdateDialog");
        // A finishing or destroyed activity gets no dialog and leaves mDialogShowTask as it was,
        // though the caller still records the show time.
        if (AndroidUtil.isActivityFinishingOrDestroyed(context)) {
            return;
        }

        // setUpgradeTask must come before createDialog so the fragment is built with a reference
        // to this task.
        mDialogShowTask = new UpdateDialogShowTask(mUpdateManager, upgradeInfo, listener)
                .setUpgradeTask(this);
        mDialogShowTask.createDialog().show(context);
    }

    /**
     * Owns one dialog, the info it shows and the download listener registered with UpdateManager.
     * That listener is removed when the dialog is dismissed or rewired.
     */
    private static class UpdateDialogShowTask {

        private final UpdateInfo mUpgradeInfo;
        private UpdateManager mUpdateManager;
        private DialogInterface.OnClickListener mOnConfirmClickListener;
        private DialogInterface.OnClickListener mOnCancelClickListener;
        private UpgradeDownloadListener mUpdateApkDownloadListener;
        private final OnUpdateDialogActionListener mListener;
        private UpdateDialogFragment mUpdateDialog;

        /**
         * Set on the first confirm click and never reset. Progress display, the retry button and
         * auto-install after a finished download react only once this is true.
         */
        private boolean mIsConfirmBtnClicked = false;

        private UpgradeTaskImpl mUpgradeTask;

        public UpdateDialogShowTask(UpdateManager updateManager, UpdateInfo upgradeInfo,
                                    OnUpdateDialogActionListener listener) {
            mUpdateManager = updateManager;
            mUpgradeInfo = upgradeInfo;
            mListener = listener;
        }

        public UpdateInfo getUpgradeInfo() {
            return mUpgradeInfo;
        }

        public UpdateDialogShowTask setUpgradeTask(UpgradeTaskImpl mUpgradeTask) {
            this.mUpgradeTask = mUpgradeTask;
            return this;
        }

        public Context getContext() {
            return XLApplicationBase.getApplicationContext();
        }

        public UpdateDialogFragment show(Context activityContext) {
            // Does nothing unless createDialog or setupWithDialog has run; activityContext is cast
            // to FragmentActivity, so other contexts throw ClassCastException.
            if (mUpdateDialog != null) {
                FragmentManager fm = ((FragmentActivity) activityContext).getSupportFragmentManager();
                Fragment f = fm.findFragmentByTag("UpdateDialogFragment");
                // A different dialog fragment already under the same tag is dismissed first, so
                // only one update dialog stays on screen.
                if (f != null && f != mUpdateDialog && f instanceof DialogFragment) {
                    ((DialogFragment) f).dismissAllowingStateLoss();
                }
                mUpdateDialog.show(fm, "UpdateDialogFragment");
            }
            return mUpdateDialog;
        }

        public UpdateDialogShowTask createDialog() {
            UpdateDialogFragment dialog;
            if (mUpgradeTask != null) {
                dialog = UpdateDialogFragment.newInstance(mUpgradeTask);
            } else {
                dialog = UpdateDialogFragment.newInstance(null);
            }
            setupWithDialog(dialog);
            return this;
        }

        /**
         * Safe to call again with a new fragment. Each call rebuilds the listeners and swaps the
         * download listener, so UpdateManager holds at most one listener from this task.
         */
        void setupWithDialog(UpdateDialogFragment dialog) {
            mUpdateDialog = dialog;

            mUpdateDialog.setUpdateInfo(mUpgradeInfo);

            mOnCancelClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mUpdateDialog != null) {
                        mUpdateDialog.dismiss();
                    }
                    handleOnClickCancel();
                }
            };
            mUpdateDialog.setOnClickCancelButtonListener(mOnCancelClickListener);

            mOnConfirmClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mIsConfirmBtnClicked = true;

                    handleOnClickUpdate();
                }
            };
            mUpdateDialog.setOnClickConfirmButtonListener(mOnConfirmClickListener);

            mUpdateDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    if (mListener != null) {
                        mListener.onShow();
                    }
                }
            });

            mUpdateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mUpdateManager.removeDownloadListener(mUpdateApkDownloadListener);
                }
            });

            // Unregisters the listener from a previous setup, so download events no longer reach a
            // stale dialog.
            if (mUpdateApkDownloadListener != null) {
                mUpdateManager.removeDownloadListener(mUpdateApkDownloadListener);
            }
            mUpdateApkDownloadListener = new UpgradeDownloadListener() {
                @Override
                public void onDownloadSuccess(String apkFilePath) {
                    XLLog.d(TAG, "showUpdateDialog() onDownloadSuccess apkFilePath=" + apkFilePath);

                    // show install button and update progressBar to max
                    mUpgradeInfo.setApkDownloaded(true);
                    mUpgradeInfo.setApkDownloadPath(apkFilePath);

                    if (mUpdateDialog != null) {
                        mUpdateDialog.setUpdatingProgress(100);
                        mUpdateDialog.setConfirmButtonText(R.string.upgrade_dialog_install);
                        mUpdateDialog.setConfirmButtonEnable(true);
                    }

                    // Auto-installs only when the download followed a confirm click; a background
                    // pre-download just updates the dialog.
                    if (mIsConfirmBtnClicked) {
                        startInstallApk(apkFilePath);
                    }
                }

                @Override
                public void onDownloadFail() {
                    XLLog.d(TAG, "showUpdateDialog() onDownloadFail");
                    // show retry button
                    if (mUpdateDialog != null && mIsConfirmBtnClicked) {
                        // Turns the button into a retry. Clicking it runs handleOnClickUpdate
                        // again, which restarts the download because apkDownloaded is still false.
                        mUpdateDialog.setUpdatingProgress(100);
                        mUpdateDialog.setConfirmButtonText(R.string.upgrade_dialog_retry);
                        mUpdateDialog.setConfirmButtonEnable(true);
                    }
                }

                @Override
                public void onDownloadProgressUpdate(long downloadedSize, long totalSize, int percent) {
                    XLLog.d(TAG, "showUpdateDialog() onDownloadProgressUpdate() percent=" + percent);

                    // update progressBar
                    if (mUpdateDialog != null && mIsConfirmBtnClicked) {
                        // For example, percent 42 shows "42%" on the button and sets the bar to
                        // 42.
                        mUpdateDialog.setConfirmButtonText(percent + "%");
                        mUpdateDialog.setUpdatingProgress(percent);
                    }
                }
            };
            mUpdateManager.addDownloadListener(mUpdateApkDownloadListener);
        }

        /**
         * For a forced upgrade, cancel sends a local broadcast with action
         * ACTION_FORCE_UPDATE_KILL_PROCESS; any other cancel does nothing beyond the dismiss.
         */
        private void handleOnClickCancel() {
            //清理工作
            if (mUpgradeInfo.isForceUpgrade()) {
                //强制升级的情况,退出进程
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(
                        new Intent("ACTION_FORCE_UPDATE_KILL_PROCESS"));
            }
        }

        /**
         * 处理点击 更新按钮 的事件
         */
        private void handleOnClickUpdate() {
            // "html" opens the info's URL. "download" goes to the app market in GP mode and
            // otherwise downloads or installs. Any other landType only notifies the listener.
            String landType = mUpgradeInfo.getLandType();
            boolean isInstallAction = false;
            if ("html".equals(landType)) {
                XLUpdateUtil.openWebUrlPage(getContext(), mUpgradeInfo.getUrl());
            } else if ("download".equals(landType)) {
                if (UpdateModule.getInstance().isGPMode()) {
                    //跳转GP更新;
                    XLUpdateUtil.openUpgradeApk(getContext());
                } else {
                    // Installs only when no download is running and the APK is marked downloaded;
                    // otherwise it starts a download, and progress comes back through the download
                    // listener.
                    if (mUpdateManager.isDownloading() || !mUpgradeInfo.isApkDownloaded()) {
                        startDownloadApk();
                    } else {
                        isInstallAction = true;
                        startInstallApk(mUpgradeInfo.getApkDownloadPath());
                    }
                }
            }

            if (mListener != null) {
                // isInstallAction is true only when this click launched the installer.
                mListener.onConfirmClicked(mUpgradeInfo.isForceUpgrade(), isInstallAction);
            }
        }

        private void startInstallApk(String apkFilePath) {
            XLUpdateUtil.installUpgradeApk(getContext(), apkFilePath);
        }

        private void startDownloadApk() {
            if (mUpdateDialog != null) {
                // The button stays disabled at 0% until a success or failure callback enables it
                // again.
                mUpdateDialog.setUpdatingProgress(0);
                mUpdateDialog.setConfirmButtonText("0%");
                mUpdateDialog.setConfirmButtonEnable(false);
            }

            // start download apk
            mUpdateManager.downloadApk(mUpgradeInfo, false);
        }
    }

}
