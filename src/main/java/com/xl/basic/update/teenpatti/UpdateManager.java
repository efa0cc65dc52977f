/*
 * Coordinates app self-update: fetching update info from the server, downloading the APK, and
 * keeping registered upgrade tasks by id. A successful server response is stored as the current
 * update info before the caller's listener runs, and hasUpdate later reads that stored info.
 * downloadApk first prunes stale files from the update cache directory, optionally attaches a
 * one-shot listener for silent downloads, then starts the shared UpgradeDownloader. Download
 * listeners are held by the downloader, not here, and the single instance is created lazily
 * through a holder class.
 */
package com.xl.basic.update.teenpatti;

import android.content.Intent;
import android.os.Parcelable;
import android.util.LongSparseArray;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.xl.basic.coreutils.application.XLApplicationBase;
import com.xl.basic.coreutils.log.XLLog;
import com.xl.basic.network.client.BaseNetworkClient;
import com.xl.basic.network.downloader.HttpFileDownloader;
import com.xl.basic.update.teenpatti.download.UpgradeDownloadListener;
import com.xl.basic.update.teenpatti.download.UpgradeDownloader;

import java.io.File;

public class UpdateManager {
    static final String TAG = "UpdateManager";

    private final UpdateDataFetcher mDataFetcher = new UpdateDataFetcher();

    private final UpgradeDownloader mUpgradeDownloader = UpgradeDownloader.getInstance();

    /**
     * Last info from a successful server request; stays null until then, so hasUpdate returns
     * false.
     */
    private UpdateInfo mCurrentUpdateInfo;

    /**
     * Registered tasks keyed by their task id; putting a task whose id is already present replaces
     * the earlier one.
     */
    private LongSparseArray<UpgradeTaskImpl> mUpgradeTasks = new LongSparseArray<>();

    private UpdateManager() {
    }

    public static UpdateManager getInstance() {
        return InstanceHolder.sInstance;
    }

    public boolean isDownloading() {
        return mUpgradeDownloader.isDownloading();
    }

    public void addDownloadListener(UpgradeDownloadListener downloadListener) {
        mUpgradeDownloader.addDownloadListener(downloadListener);
    }

    public void removeDownloadListener(UpgradeDownloadListener downloadListener) {
        mUpgradeDownloader.removeDownloadListener(downloadListener);
    }

    public void putUpgradeTask(UpgradeTaskImpl upgradeTask) {
        // A null task is silently ignored rather than stored.
        if (upgradeTask == null) {
            return;
        }
        mUpgradeTasks.put(upgradeTask.getTaskId(), upgradeTask);
    }

    public void removeUpgradeTask(long taskId) {
        mUpgradeTasks.remove(taskId);
    }

    public UpgradeTaskImpl getUpgradeTask(long taskId) {
        return mUpgradeTasks.get(taskId);
    }

    /**
     * The response is stored before the caller is notified, so hasUpdate already reflects it
     * inside listener.onSuccess; a failure leaves any earlier info in place.
     */
    void requestUpgradeInfoFromServer(
            final BaseNetworkClient.ResponseListener<UpdateInfo> listener,
            boolean isManualChecked) {
        XLLog.d(TAG, "requestUpgradeInfoFromServer");
        mDataFetcher.requestUpgrade(new BaseNetworkClient.ResponseListener<UpdateInfo>() {
            @Override
            public void onSuccess(UpdateInfo t) {
                setCurrentUpdateInfo(t);
                listener.onSuccess(t);
            }

            @Override
            public void onFail(BaseNetworkClient.ErrorInfo errorInfo) {
                listener.onFail(errorInfo);
            }
        });
    }

    void downloadApk(final UpdateInfo info, boolean isSilentDownload) {
        XLLog.d(TAG, "downloadApk: isSilentDownload = " + isSilentDownload);

        // Cleanup runs before the download starts, so the target APK name and its partial temp
        // file survive while every other cache file is deleted.
        clearOldDownloadUpdateApk(info);

        // Forced upgrades get no silent listener, so this method never sends the auto-show dialog
        // broadcast for them.
        if (isSilentDownload && !info.isForceUpgrade()) {
            initSilentDownloadListener(info);
        }

        File file = new File(UpgradeDownloader.getApkDownloadPath(info));
        UpgradeDownloader.getInstance().startDownload(info, file);
    }

    /**
     * The listener removes itself on success or failure, so each silent download leaves no
     * listener behind. On success it marks the info as downloaded with the saved path and, when
     * auto-show is set, broadcasts ACTION_SHOW_UPDATE_DIALOG locally with the info as a Parcelable
     * extra.
     */
    private void initSilentDownloadListener(final UpdateInfo info) {
        addDownloadListener(new UpgradeDownloadListener() {
            @Override
            public void onDownloadProgressUpdate(long fileSize, long downloadedSize, int percent) {
                XLLog.d(TAG, "downloadApk - percent = " + percent);
            }

            @Override
            public void onDownloadSuccess(String absFileName) {
                XLLog.d(TAG, "downloadApk - onDownloadSuccess apkFilePath = " + absFileName);
                removeDownloadListener(this);
                info.setApkDownloaded(true);
                info.setApkDownloadPath(absFileName);
                if (info.isAutoShowUpdateDialog()) {
                    Intent intent = new Intent(UpgradeTask.ACTION_SHOW_UPDATE_DIALOG);
                    intent.putExtra(UpgradeTask.EXTRA_UPDATE_INFO, (Parcelable) info);
                    LocalBroadcastManager.getInstance(XLApplicationBase.getContext()).sendBroadcast(intent);
                }
            }

            @Override
            public void onDownloadFail() {
                XLLog.d(TAG, "downloadApk - onDownloadFail");
                removeDownloadListener(this);
            }
        });
    }

    /**
     * Deletes each file in the update cache directory except three names, matched
     * case-insensitively: "UpgradeInfo", the APK name for this info, and the temp file name the
     * HTTP downloader derives from the info's URL. For example, if an older APK and the current
     * one are both present, only the older one is removed.
     */
    private void clearOldDownloadUpdateApk(UpdateInfo info) {
        XLLog.d(TAG, "clearOldDownloadUpdateApk: ");

        File updateCacheDir = UpgradeDownloader.getUpdateCacheDir();
        String[] excludesFileNames = new String[3];
        excludesFileNames[0] = "UpgradeInfo";
        excludesFileNames[1] = XLUpdateUtil.getApkDownloadName(info);
        File tmpFileForUrl = HttpFileDownloader.getDownloadTmpFileForUrl(updateCacheDir, info.getUrl());
        excludesFileNames[2] = tmpFileForUrl.getName();

        File[] files = updateCacheDir.listFiles();
        if (files != null) {
            for (File file : updateCacheDir.listFiles()) {
                if (file == null) {
                    continue;
                }
                boolean shouldDelete = true;
                for (String existFileName : excludesFileNames) {
                    if (file.getName().equalsIgnoreCase(existFileName)) {
                        shouldDelete = false;
                        break;
                    }
                }

                if (shouldDelete) {
                    file.delete();
                    XLLog.d(TAG, "clearOldDownloadUpdateApk - delete file=" + file.getName());
                }
            }
        }
    }

    /**
     * True only after a successful request whose info reports an upgrade.
     */
    public boolean hasUpdate() {
        return mCurrentUpdateInfo != null && mCurrentUpdateInfo.hasUpgrade();
    }

    public void setCurrentUpdateInfo(UpdateInfo currentUpdateInfo) {
        this.mCurrentUpdateInfo = currentUpdateInfo;
    }

    /**
     * The instance is built when this holder class is first initialised, which happens on the
     * first getInstance call.
     */
    static class InstanceHolder {
        static final UpdateManager sInstance = new UpdateManager();
    }
}
