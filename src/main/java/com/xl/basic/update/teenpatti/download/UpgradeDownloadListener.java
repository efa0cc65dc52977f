/*
 * Callback contract for download progress, failure and the saved file's path.
 */
package com.xl.basic.update.teenpatti.download;

public interface UpgradeDownloadListener {
    void onDownloadSuccess(String filePath);

    void onDownloadFail();

    void onDownloadProgressUpdate(long total, long downloadSize, int progress);
}
