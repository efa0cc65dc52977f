/*
 * Process-wide entry point for downloading the upgrade APK: one lazily created instance runs at
 * most one ApkDownloadTask at a time and fans its callbacks out to every registered
 * UpgradeDownloadListener. The status field records idle, downloading, success or failure; only
 * the downloading state blocks a new start, so a finished or failed download can be started again.
 * The cache directory is resolved once and shared by the static path helpers.
 */
package com.xl.basic.update.teenpatti.download;

import com.xl.basic.coreutils.application.XLApplicationBase;
import com.xl.basic.update.teenpatti.UpdateInfo;
import com.xl.basic.update.teenpatti.XLUpdateUtil;

import java.io.File;
import java.util.ArrayList;

public class UpgradeDownloader {
    private static final int STATUS_IDLE = 0;
    private static final int STATUS_DOWNLOADING = 1;
    private static final int STATUS_DOWNLOAD_SUCCESS = 2;
    private static final int STATUS_DOWNLOAD_FAIL = 3;
    /**
     * Set by the constructor from the application context, or by getApkDownloadPath with a null
     * context if that runs first.
     */
    private static File sUpdateCacheDir;
    private static UpgradeDownloader sInstance;

    // 下载状态管理
    private int mStatus = STATUS_IDLE;
    private ArrayList<UpgradeDownloadListener> mDownloadListeners = new ArrayList<>();
    private UpdateInfo mUpgradeInfo;
    private ApkDownloadTask mDownloadTask;

    private UpgradeDownloader() {
        XLUpdateUtil.initAppName(XLApplicationBase.getApplicationContext());
        if (sUpdateCacheDir == null) {
            sUpdateCacheDir = XLUpdateUtil.getUpdateCacheDir(XLApplicationBase.getApplicationContext());
        }
    }

    /**
     * Returns null until the constructor or getApkDownloadPath has set the directory.
     */
    public static File getUpdateCacheDir() {
        return sUpdateCacheDir;
    }

    public static UpgradeDownloader getInstance() {
        if (sInstance == null) {
            sInstance = new UpgradeDownloader();
        }
        return sInstance;
    }

    public static boolean checkIsApkDownloaded(File apkFile, String md5) {
        return ApkDownloadTask.checkIsApkDownloaded(apkFile, md5);
    }

    /**
     * Builds cacheDir/apkName for the given info; the dialog installs from this path.
     */
    public static String getApkDownloadPath(UpdateInfo info) {
        if (sUpdateCacheDir == null) {
            sUpdateCacheDir = XLUpdateUtil.getUpdateCacheDir(null);
        }
        return new File(sUpdateCacheDir, XLUpdateUtil.getApkDownloadName(info)).getAbsolutePath();
    }

    public boolean isDownloading() {
        return mStatus == STATUS_DOWNLOADING;
    }

    public void addDownloadListener(UpgradeDownloadListener listener) {
        if (listener == null) {
            return;
        }
        // Duplicates are kept, so a listener added twice is called twice; remove drops one
        // occurrence.
        mDownloadListeners.add(listener);
    }

    public void removeDownloadListener(UpgradeDownloadListener listener) {
        if (listener == null) {
            return;
        }
        mDownloadListeners.remove(listener);
    }

    public void startDownload(UpdateInfo upgradeInfo, final File apkSaveFile) {
        // A start while downloading is ignored, including its different info and file.
        if (isDownloading()) {
            return;
        }
        mUpgradeInfo = upgradeInfo;
        mStatus = STATUS_DOWNLOADING;
        mDownloadTask = new ApkDownloadTask(upgradeInfo.getUrl(), apkSaveFile, upgradeInfo.getApkMD5());
        mDownloadTask.setListener(new ApkDownloadTask.ApkDownloadListener() {
            @Override
            public void onDownloadProgressUpdate(long total, long downloadSize, int progress) {
                for (final UpgradeDownloadListener listener : arrayOfDownloadListeners()) {
                    listener.onDownloadProgressUpdate(total, downloadSize, progress);
                }
            }

            @Override
            public void onDownloadSuccess(File file) {
                mStatus = STATUS_DOWNLOAD_SUCCESS;
                // Drops the finished task; the new status lets the next startDownload run.
                mDownloadTask = null;
                for (final UpgradeDownloadListener listener : arrayOfDownloadListeners()) {
                    listener.onDownloadSuccess(file.getPath());
                }
            }

            @Override
            public void onDownloadFail() {
                mStatus = STATUS_DOWNLOAD_FAIL;
                mDownloadTask = null;
                for (final UpgradeDownloadListener listener : arrayOfDownloadListeners()) {
                    listener.onDownloadFail();
                }
            }
        });

        // Runs download() on this thread, so the existing-file MD5 check happens here; only
        // retries move to the thread pool.
        mDownloadTask.download();
    }

    private UpgradeDownloadListener[] arrayOfDownloadListeners() {
        // Iterating over a snapshot lets listeners add or remove themselves during a callback
        // without disturbing the loop.
        return mDownloadListeners.toArray(new UpgradeDownloadListener[0]);
    }
}
