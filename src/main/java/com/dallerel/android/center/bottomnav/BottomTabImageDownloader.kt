/*
 * Downloads the normal and selected icons for a list of tab entries into the local image cache and
 * reports one combined result. URLs are collected into a set so each distinct one is fetched once.
 * A pool thread starts every download, then blocks on a CountDownLatch sized to the set until each
 * per-URL callback has counted down. After that, the combined success flag is posted to the UI
 * thread. URLs that already have a cached file count as successful without a network call.
 */
package com.dallerel.android.center.bottomnav

import com.xl.basic.coreutils.concurrent.XLThreadPool
import com.xl.basic.coreutils.log.XLLog
import com.xl.basic.network.downloader.HttpFileDownloader
import java.util.concurrent.CountDownLatch

object BottomTabImageDownloader {
    const val TAG = "BottomTabImageDownloader"

    interface OnImageDownloadListener {
        fun onComplete(isSuccess: Boolean)
    }

    fun downloadBottomTabImages(
        data: List<HomePageInfo>,
        onImageDownloadListener: OnImageDownloadListener?
    ) {
        // The set drops repeats; for example, three tabs that share one selected icon yield four
        // URLs, not six.
        val imageUrls = HashSet<String>()
        for (info in data) {
            imageUrls.add(info.getNormalIconUrl())
            imageUrls.add(info.getSelectedIconUrl())
        }
        downloadImages(imageUrls, onImageDownloadListener)
    }

    private fun downloadImages(
        imgUrls: Set<String>,
        onImageDownloadListener: OnImageDownloadListener?
    ) {
        XLThreadPool.execute {
            // Each path through downloadImage (cached, success, fail or terminate) calls
            // onComplete once, so the count reaches zero when every URL has reported.
            val latch = CountDownLatch(imgUrls.size)
            // The flag is shared with the download callbacks, and any single failure turns it
            // false for the whole batch.
            var isAllSuccess = true;
            for (imgUrl in imgUrls) {
                downloadImage(imgUrl, object: OnImageDownloadListener {
                    override fun onComplete(isSuccess: Boolean) {
                        latch.countDown()
                        if (!isSuccess) {
                            isAllSuccess = false
                        }
                    }
                })
            }

            // An empty set gives a count of zero, so no wait happens and the listener receives
            // true.
            if (latch.count > 0) {
                try {
                    latch.await()
                } catch (e: InterruptedException) {
                    // If interrupted, the thread goes on to report the flag as it stands, even
                    // with downloads still pending.
                    e.printStackTrace()
                }
            }

            XLThreadPool.executeOnUiThread {
                onImageDownloadListener?.onComplete(isAllSuccess)
            }
        }
    }

    private fun downloadImage(imgUrl: String, onImageDownloadListener: OnImageDownloadListener) {
        // This uses the same hash-based file name as the download below, so an icon saved earlier
        // is found here.
        if (BottomTabFileManager.getImageFile(imgUrl) != null) {
            // image exist in cache
            onImageDownloadListener.onComplete(true)
            return
        }
        // The file is saved into the images folder under getImageFilename's name, which is where
        // getImageFile looks for it later.
        HttpFileDownloader.Builder(TAG)
            .setUrl(imgUrl)
            .setDownloadDir(BottomTabFileManager.getImagesFileDir())
            .setFileName(BottomTabFileManager.getImageFilename(imgUrl))
            .withProgress(false)
            .setDownloadListener(object : HttpFileDownloader.DownloadListener {
                override fun onDownloadProgress(
                    httpFileDownloader: HttpFileDownloader?,
                    downloadedBytes: Long,
                    totalBytes: Long
                ) {
                    XLLog.d(
                        TAG, "onDownloadProgress() percent="
                                + (if (totalBytes > 0) (downloadedBytes * 100 / totalBytes) else 0) + "%"
                    )
                }

                override fun onDownloadSuccess(httpFileDownloader: HttpFileDownloader?) {
                    httpFileDownloader?.let {
                        val f = it.getDownloadSaveFile()
                        if (f != null) {
                            XLLog.d(TAG, "onDownloadSuccess() imgPath=" + f.path)
                        }
                    }
                    onImageDownloadListener.onComplete(true);
                }

                override fun onDownloadFail(httpFileDownloader: HttpFileDownloader?, msg: String?) {
                    XLLog.d(TAG, "onDownloadFail()")
                    onImageDownloadListener.onComplete(false);
                }

                // A terminated download is counted as a failure, like onDownloadFail.
                override fun onDownloadTerminate(httpFileDownloader: HttpFileDownloader?) {
                    XLLog.d(TAG, "onDownloadTerminate()")
                    onImageDownloadListener.onComplete(false);
                }
            })
            .create()
            .execute()
    }
}
