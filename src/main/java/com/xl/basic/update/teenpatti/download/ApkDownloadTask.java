/*
 * Downloads an update APK to a fixed file and reports progress, success or failure to one
 * ApkDownloadListener. download() first reuses an existing file when its MD5 matches or no MD5 is
 * given, and deletes it on a mismatch; otherwise downloadFile() starts an HttpFileDownloader that
 * is given a main-looper handler. A finished file is hashed on the thread pool and the outcome is
 * posted back through that handler. A network failure re-runs download() once on the pool, while a
 * null saved file, a hash mismatch or a termination fail at once.
 */
package com.xl.basic.update.teenpatti.download;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.xl.basic.coreutils.concurrent.XLThreadPool;
import com.xl.basic.coreutils.crypto.HashUtils;
import com.xl.basic.coreutils.log.XLLog;
import com.xl.basic.network.downloader.HttpFileDownloader;

import java.io.File;

class ApkDownloadTask {
    private static final String TAG = "UpdateManager-ApkDownloadTask";
    /**
     * Number of extra attempts after a network failure: with 1, a first failure re-runs download()
     * and a second one reaches onDownloadFail(). mRetryCount is never reset, so the limit covers
     * the task's whole life.
     */
    private static final int MAX_RETRY_COUNT = 1;
    private File mApkSaveFile;
    private ApkDownloadListener mListener;
    private String mUrl;
    private String mMd5;
    private int mRetryCount = 0;
    /**
     * Main-looper handler passed to the downloader and used to post hash results, so callbacks
     * from the hash path run on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    ApkDownloadTask(@NonNull String url, @NonNull File apkSaveFile, String md5) {
        mApkSaveFile = apkSaveFile;
        mUrl = url;
        mMd5 = md5;
    }

    /**
     * Returns false for a missing file; otherwise hashes the whole file and compares
     * case-insensitively, so a null md5 also gives false. The log records how long hashing took.
     */
    static boolean checkIsApkDownloaded(File apkFile, String md5) {
        long start = System.currentTimeMillis();
        if (!apkFile.exists()) {
            return false;
        }
        String apkFileMd5 = HashUtils.md5(apkFile);
        XLLog.d(TAG, "checkIsApkDownloaded: cost=" + (System.currentTimeMillis() - start)
                + " file = " + apkFile.getName() + " md5 = " + apkFileMd5);
        return apkFileMd5.equalsIgnoreCase(md5);
    }

    public void setListener(ApkDownloadListener listener) {
        mListener = listener;
    }

    /**
     * Runs download() on the thread pool; retries use this so the existing-file check and the new
     * download leave the caller's thread.
     */
    void execute() {
        XLThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                download();
            }
        });
    }

    /**
     * Runs on the calling thread. With an empty mMd5, any existing file counts as valid without
     * hashing.
     */
    void download() {
        if (mApkSaveFile.exists()) {
            boolean md5Checked = true;
            if (!TextUtils.isEmpty(mMd5)) {
                md5Checked = checkIsApkDownloaded(mApkSaveFile, mMd5);
                XLLog.d(TAG, "download: md5 checked = " + md5Checked + " md5 = " + mMd5);
            }
            // Success is reported only when a listener is set; otherwise control falls through to
            // a new download.
            if (mListener != null && md5Checked) {
                mListener.onDownloadSuccess(mApkSaveFile);
                return;
            }
            // A mismatched file is removed so the downloader writes a fresh copy under the same
            // name.
            if (!md5Checked) {
                mApkSaveFile.delete();
            }
        }
        downloadFile();
    }

    private void downloadFile() {
        XLLog.d(TAG, "downloadFile: " + mApkSaveFile.getName() + " url = " + mUrl);
        // The save file is split into its parent directory and its name for the downloader; on
        // success the saved file is read back from the downloader.
        new HttpFileDownloader.Builder(TAG)
                .setUrl(mUrl)
                .setDownloadDir(mApkSaveFile.getParentFile())
                .setFileName(mApkSaveFile.getName())
                .withProgress(true)
                .setHandler(mHandler)
                .setDownloadListener(new HttpFileDownloader.DownloadListener() {

                    @Override
                    public void onDownloadProgress(HttpFileDownloader downloader, long current, long total) {
                        if (mListener == null) {
                            return;
                        }
                        // The percent is computed in long arithmetic before the cast, e.g. 512 of
                        // 2048 bytes gives 100*512/2048 = 25; a total of zero or below leaves 0.
                        int progress = 0;
                        if (total > 0) {
                            progress = (int) (100L * current / total);
                        }
                        mListener.onDownloadProgressUpdate(total, current, progress);
                    }

                    @Override
                    public void onDownloadSuccess(@NonNull HttpFileDownloader downloader) {
                        XLLog.d(TAG, "downloadFile - onDownloadSuccess: "
                                + mApkSaveFile.getName() + " url = " + mUrl);
                        File saveFile = downloader.getDownloadSaveFile();
                        checkMd5AndNotifyDownloadSuccess(saveFile);
                    }

                    @Override
                    public void onDownloadFail(@NonNull HttpFileDownloader downloader, String reason) {
                        // Network failures are the only case that may retry.
                        onHandleDownloadFail(true);
                    }

                    @Override
                    public void onDownloadTerminate(@NonNull HttpFileDownloader downloader) {
                        XLLog.d(TAG, "downloadFile - onDownloadTerminate: "
                                + mApkSaveFile.getName() + " url = " + mUrl);
                        // A terminated download is reported as a failure with no retry.
                        if (mListener != null) {
                            mListener.onDownloadFail();
                        }
                    }
                }).create().execute();
    }

    private void onHandleDownloadFail(boolean needRetry) {
        XLLog.d(TAG, "downloadFile - onDownloadFail: "
                + mApkSaveFile.getName() + " url = " + mUrl);
        if (needRetry && mRetryCount < MAX_RETRY_COUNT) {
            mRetryCount++;
            execute();
        } else if (mListener != null) {
            mListener.onDownloadFail();
        }
    }

    private void checkMd5AndNotifyDownloadSuccess(final File file) {
        // A missing saved file fails without retry.
        if (file == null) {
            onHandleDownloadFail(false);
            return;
        }
        if (TextUtils.isEmpty(mMd5)) {
            // MD5 为空假定认可这个文件
            if (mListener != null) {
                mListener.onDownloadSuccess(file);
            }
        } else {
            // Hashing runs on the pool, and either result is posted to the main handler before any
            // listener call.
            XLThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    if (checkIsApkDownloaded(file, mMd5)) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mListener != null) {
                                    mListener.onDownloadSuccess(file);
                                }
                            }
                        });
                    } else {
                        // The mismatched file is deleted before a failure is reported without
                        // retry.
                        file.delete();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                onHandleDownloadFail(false);
                            }
                        });
                    }
                }
            });
        }
    }
    
    /**
     * Receives calls from the downloader callbacks, from results posted to the main handler, or
     * directly from download() on its calling thread.
     */
    public interface ApkDownloadListener {
        void onDownloadProgressUpdate(long total, long downloadSize, int progress);

        void onDownloadSuccess(File file);

        void onDownloadFail();
    }
}
