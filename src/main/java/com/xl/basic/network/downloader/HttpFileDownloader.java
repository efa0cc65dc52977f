/*
 * Downloads one URL over HTTP(S) into a temporary file whose name comes from the URL, then renames
 * it to the chosen name or to the URL's last path segment. The Builder sets the URL, directory,
 * listener and handler, and execute() starts a run. A run resets the counters, resumes from an
 * existing temp file with a Range header, and enqueues an OkHttp call. The callback writes the
 * body with a RandomAccessFile and updates shared size fields, which a Runnable on the handler
 * reads to report progress and feed SpeedCounter. One of the success, fail or terminate callbacks
 * is then posted on the handler; cancel() sets a flag, drops queued progress and cancels the call.
 */
package com.xl.basic.network.downloader;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.xl.basic.coreutils.crypto.HashUtils;
import com.xl.basic.coreutils.io.FileUtil;
import com.xl.basic.coreutils.log.XLLog;
import com.xl.basic.network.volley.VolleyRequestManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * a simple downloader to download file via http/https protocol
 */
public class HttpFileDownloader {

    private final String mTag;

    /**
     * When false, notifyDownloadProgress returns at once, so the listener gets no progress calls
     * and the SpeedCounter is never updated.
     */
    private boolean mWithProgress = true;
    private String mFileName;
    private String mUrl;
    /**
     * Stays null until a finished temp file is renamed; if no name can be found or the rename
     * fails, the data stays in mResponseFile and this stays null, though success is still
     * reported.
     */
    private File mDownloadSaveFile;
    /**
     * Temp file kept between runs, so a later execute() can resume from the bytes it already
     * holds.
     */
    private File mResponseFile;



    /**
     * Makes the first progress post run at once; it is cleared once bytes have arrived, and later
     * posts then wait 1000 ms.
     */
    private boolean mFirstProgress = true;
    /**
     * Stays 0 when Content-Length is missing or cannot be parsed; after a 206 it includes the
     * resume offset, so it is the size of the whole file.
     */
    private long mDownloadTotalSize;
    /**
     * Includes the resume offset: bytes already in the file plus bytes written in this run.
     */
    private long mDownloadedSize;
    /**
     * Offset sent in the Range header; set back to 0 when the server answers 200 and sends the
     * whole file.
     */
    private long mDownloadStartPos;
    /**
     * Created once and reused, so cancel() and onFinishDownload can remove every queued copy with
     * one removeCallbacks call.
     */
    private Runnable mProgressRunnable;
    private boolean mCancelled;
    /**
     * Thread that receives every listener call; the main looper unless the Builder supplied a
     * handler.
     */
    private Handler mHandler;
    private Call mRequestCall;
    private SpeedCounter mSpeedCounter = new SpeedCounter();

    private DownloadListener mDownloadListener;

    private HttpFileDownloader(String tag, String downloadUrl, File responseFile, Handler handler) {
        mTag = tag;
        mUrl = downloadUrl;
        mResponseFile = responseFile;
        mDownloadSaveFile = null;
        mHandler = handler != null ? handler : new Handler(Looper.getMainLooper());
    }

    static String getFileNameForUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        try {
            Uri uri = Uri.parse(url);
            String fileName = uri.getLastPathSegment();
            if (!TextUtils.isEmpty(fileName) && !fileName.contains("/")) {
                return fileName;
            }
        } catch (Exception ignored) {}
        return "";
    }

    /**
     * Hashes the URL and adds ".vbdl", so the same URL in the same directory always maps to the
     * same temp file, which is what makes resuming possible.
     */
    public static File getDownloadTmpFileForUrl(File downloadDir, String downloadUrl) {
        String tmpFileName = HashUtils.md5(downloadUrl) + ".vbdl";
        return new File(downloadDir, tmpFileName);
    }

    /**
     * Picks a free name by adding "-1" to "-999" before the last dot: "app.apk" becomes
     * "app-1.apk", and "a.tar.gz" becomes "a.tar-1.gz". It returns null when every name tried
     * exists or renameTo fails.
     */
    private static File renameDownloadFile(File tmpFile, File targetFile) {
        if (targetFile.exists()) {
            String fullFileName = FileUtil.getFileName(targetFile);
            String extension = "";
            String fileName;
            int extensionIndex = fullFileName.lastIndexOf('.');
            if ( extensionIndex != -1) {
                extension = fullFileName.substring(extensionIndex);
                fileName = fullFileName.substring(0, extensionIndex);
            } else {
                fileName = fullFileName;
            }

            for (int index = 1; index < 1000; index++) {
                String newFileName = fileName + "-" + index + extension;

                File newTargetFile = new File(targetFile.getParentFile(), newFileName);
                if (!newTargetFile.exists()) {
                    targetFile = newTargetFile;
                    break;
                }
            }
        }

        // Reached with an existing file only when all 999 suffixed names were taken.
        if (targetFile.exists()) {
            return null;
        }

        if (tmpFile.renameTo(targetFile)) {
            return targetFile;
        } else {
            return null;
        }
    }

    private static OkHttpClient sHttpClient;

    /**
     * Built once and shared by all downloaders; synchronized so that two first calls at the same
     * time build only one client. It copies the shared Volley client, setting a 10 s read timeout
     * and a 5 s connect timeout.
     */
    public static synchronized OkHttpClient getDownloadHttpClient() {
        if (sHttpClient == null) {
            sHttpClient = VolleyRequestManager.getHttpClient()
                  .newBuilder()
                  .readTimeout(10, TimeUnit.SECONDS)
                  .connectTimeout(5, TimeUnit.SECONDS)
                  .build();
        }
        return (sHttpClient);
    }

    public File getDownloadSaveFile() {
        return mDownloadSaveFile;
    }

    public long getDownloadTotalSize() {
        return mDownloadTotalSize;
    }

    public SpeedCounter getSpeedCounter() {
        return mSpeedCounter;
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    private void setCancelled(boolean cancelled) {
        mCancelled = cancelled;
    }

    /**
     * Clearing mRequestCall means a second cancel() does nothing to the call. The call's own
     * callback still decides which listener method runs, if any.
     */
    public void cancel() {
        setCancelled(true);
        if (mProgressRunnable != null) {
            getHandler().removeCallbacks(mProgressRunnable);
        }
        if (mRequestCall != null) {
            mRequestCall.cancel();
            mRequestCall = null;
        }
    }

    /**
     * Clears the cancelled flag so a cancelled downloader can run again; it returns at once
     * because the request is only enqueued.
     */
    public void execute() {
        setCancelled(false);
        downloadResponse();
    }

    /**
     * success picks onDownloadSuccess and isError picks onDownloadFail. Otherwise
     * onDownloadTerminate runs, which onResponse reaches when a 200 or 206 body failed to write.
     */
    private void onFinishDownload(final boolean success, final boolean isError, final String errorMsg) {
        XLLog.d(mTag, "End downloadFile: url = "+mUrl+" |success = "
              + success + " |errorMsg = " + errorMsg);

        // Drops queued progress reports so they do not arrive after the result.
        if (mProgressRunnable != null) {
            getHandler().removeCallbacks(mProgressRunnable);
        }

        // Posted so the listener runs on the handler's thread, not on OkHttp's callback thread.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mDownloadListener != null) {
                    if (success) {
                        mDownloadListener.onDownloadSuccess(HttpFileDownloader.this);
                    } else if (isError){
                        mDownloadListener.onDownloadFail(HttpFileDownloader.this, errorMsg);
                    } else {
                        mDownloadListener.onDownloadTerminate(HttpFileDownloader.this);
                    }
                }
            }
        });
    }

    private void notifyDownloadProgress() {
        if (!mWithProgress) {
            return;
        }
        if (mDownloadListener != null && !isCancelled()) {
            // writeResponseToFile reports about every 500 ms, faster than this 1000 ms delay, so
            // several posts can be queued at the same time.
            long delayTime = mFirstProgress ? 0 : 1000;
            if (mDownloadedSize > 0) {
                mFirstProgress = false;
            }
            if (mProgressRunnable == null) {
                mProgressRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Removes the other queued copies of itself, so a burst of posts gives one
                        // report.
                        getHandler().removeCallbacks(this);
                        mSpeedCounter.update(mDownloadedSize);
                        if (mDownloadListener != null && !isCancelled()) {
                            mDownloadListener.onDownloadProgress(HttpFileDownloader.this,
                                  mDownloadedSize, mDownloadTotalSize);
                        }
                    }
                };
            }
            getHandler().postDelayed(mProgressRunnable, delayTime);
        }
    }

    private Handler getHandler() {
        return mHandler;
    }

    private void downloadResponse() {
        final String url = mUrl;
        // Reset so a rerun does not report sizes left over from the previous run.
        mDownloadedSize = 0;
        mDownloadTotalSize = 0;
        mDownloadStartPos = 0;
        mFirstProgress = true;

        XLLog.d(mTag, "Start downloadFile: url = "+ url + " |name = " + mResponseFile.getName());

        // resume from the last complete 4 KB block of the temp file
        long startPos = 0;
        if (mResponseFile != null && mResponseFile.exists()) {
            long fileSize = mResponseFile.length();
            // Example: a 10000-byte file resumes at 10000 / 4096 * 4096 = 8192. A file of 4096
            // bytes or less starts again from 0.
            if (fileSize > 4096L) {
                startPos = fileSize / 4096L * 4096L;
            }
        }
        // The baseline is the resume offset, so bytes already on disk do not count toward the
        // speed.
        mSpeedCounter.reset(startPos);

        Request.Builder builder = null;
        try {
            builder = new Request.Builder().url(url).method("GET", null);
            if (startPos > 0) {
                mDownloadStartPos = startPos;
                // Open-ended range: everything from startPos to the end.
                builder.header("Range", "bytes=" + startPos + "-");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // builder is null when building the request threw, for example when OkHttp rejects the
        // URL.
        if (builder == null) {
            onFinishDownload(false, true, "Cannot create OKHttp builder");
            return;
        }
        XLLog.d(mTag, "onDownloaded downloadFile: startPos = "+ startPos);

        mRequestCall = getDownloadHttpClient().newCall(builder.build());
        mRequestCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                XLLog.d(mTag, "onFailure downloadFile: url = "+url);
                onFinishDownload(false, true, "IOException - " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int statusCode = response.code();
                XLLog.d(mTag, "onResponse downloadFile: url = "+url+" |statusCode = " + statusCode);

                // The first report is posted with no delay, before any bytes are written.
                notifyDownloadProgress();

                ResponseBody responseBody = response.body();
                boolean success = false;
                boolean errorDone = false;
                if (responseBody != null && mResponseFile != null
                      && (statusCode == 200 || statusCode == 206)) {
                    long startPos = mDownloadStartPos;
                    String contentLength = response.header("Content-Length", "");
                    if (!TextUtils.isEmpty(contentLength)) {
                        try {
                            mDownloadTotalSize = Long.parseLong(contentLength);
                        } catch (Throwable ignored) {}
                    }
                    // On a 206, Content-Length counts only the remaining bytes: a start of 8192
                    // and a length of 1000 give a total of 9192. On a 200 the server ignored the
                    // range, so the temp file is deleted and writing starts at 0.
                    if (statusCode == 206) {
                        mDownloadTotalSize += mDownloadStartPos;
                    } else {
                        mDownloadStartPos = 0;
                        startPos = 0;
                        if (mResponseFile.exists()) {
                            mResponseFile.delete();
                        }
                    }
                    mDownloadedSize = 0;
                    success = writeResponseToFile(responseBody, mResponseFile, startPos,
                          new OnResponseProgress() {
                        @Override
                        public void onProgress(long downloadedSize) {
                            mDownloadedSize = mDownloadStartPos + downloadedSize;
                            notifyDownloadProgress();
                        }
                    });
                    if (success) {
                        renameResponseFile(mResponseFile);
                    }
                } else {
                    // 416 means the range cannot be satisfied, so the temp file is deleted and the
                    // next run starts from 0. Every other status, or a missing body, counts as an
                    // error.
                    if (statusCode == 416) {
                        if (mResponseFile != null) {
                            mResponseFile.delete();
                        }
                    }
                    errorDone = true;
                }
                // The status message is passed in every case, but only onDownloadFail uses it.
                onFinishDownload(success, errorDone, "HTTPStatusCode - " + statusCode);
                if (responseBody != null) {
                    responseBody.close();
                }
            }
        });

    }

    /**
     * Seeks to startPos and copies the body into the file. "rwd" mode writes content to the device
     * before each write returns. It returns false when the file cannot be opened or a read or
     * write throws; bytes already written stay on disk for a later resume.
     */
    private boolean writeResponseToFile(ResponseBody responseBody, File responseFile, long startPos,
                                        OnResponseProgress onProgress) {
        if (!responseFile.getParentFile().exists()) {
            responseFile.getParentFile().mkdirs();
        }
        InputStream inputStream = null;
        inputStream = responseBody.byteStream();
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(responseFile, "rwd");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (raf == null) {
            return (false);
        }

        byte[] buffer = new byte[1024 * 16];
        int size = 0;
        long totalSize = 0;
        long lastProgressTime = SystemClock.elapsedRealtime();
        boolean success = true;

        try {
            if (startPos > 0) {
                raf.seek(startPos);
            }
            while (true) {
                size = inputStream.read(buffer);
                // read() returns -1 at the end of the stream; 0 is also treated as the end.
                if (size <= 0) {
                    break;
                }
                raf.write(buffer, 0, size);
                totalSize += size;
                // Progress is limited to about one call per 500 ms, and the call after the loop
                // makes sure the final count is always reported.
                if (SystemClock.elapsedRealtime() - lastProgressTime > 500) {
                    lastProgressTime = SystemClock.elapsedRealtime();
                    onProgress.onProgress(totalSize);
                }
            }
            onProgress.onProgress(totalSize);
        } catch (IOException e) {
            success = false;
            e.printStackTrace();
        }
        try {
            raf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return (success);
    }

    /**
     * Uses the Builder's file name, or else the URL's last path segment. With neither, the
     * download stays under its temp name.
     */
    private void renameResponseFile(File responseFile) {
        String targetFileName = mFileName;
        if (TextUtils.isEmpty(targetFileName)) {
            targetFileName = getFileNameForUrl(mUrl);
        }

        File saveFile = null;
        if (!TextUtils.isEmpty(targetFileName)) {
            File targetFile = new File(responseFile.getParentFile(), targetFileName);
            saveFile = renameDownloadFile(responseFile, targetFile);
        }

        if (saveFile != null) {
            mDownloadSaveFile = saveFile;
        }
    }



    /**
     * Collects settings for create(). The URL and directory decide the temp file, so both must be
     * set before create().
     */
    public static class Builder {
        private String mTag;
        private DownloadListener mDownloadListener;
        private String mFileName;
        private String mUrl;
        private File mDownloadDir;
        private Handler mHandler;
        private boolean mWithProgress = true;

        public Builder(String tag) {
            mTag = tag;
        }

        public Builder setFileName(String fileName) {
            mFileName = fileName;
            return this;
        }

        public Builder setUrl(String url) {
            mUrl = url;
            return this;
        }

        public Builder setDownloadDir(File downloadDir) {
            mDownloadDir = downloadDir;
            return this;
        }

        public Builder setHandler(Handler handler) {
            mHandler = handler;
            return this;
        }

        public Builder setDownloadListener(DownloadListener downloadListener) {
            mDownloadListener = downloadListener;
            return this;
        }

        public Builder withProgress(boolean withProgress) {
            mWithProgress = withProgress;
            return this;
        }

        /**
         * Copies the settings into a new downloader whose temp file comes from the directory and
         * the URL; nothing starts until execute().
         */
        public HttpFileDownloader create() {
            File downloadTmpFile = HttpFileDownloader.getDownloadTmpFileForUrl(mDownloadDir, mUrl);
            HttpFileDownloader downloader =
                  new HttpFileDownloader(mTag, mUrl, downloadTmpFile, mHandler);
            downloader.mFileName = mFileName;
            downloader.mDownloadListener = mDownloadListener;
            downloader.mWithProgress = mWithProgress;
            return (downloader);
        }
    }

    /**
     * Receives the bytes written in the current run, without the resume offset.
     */
    interface OnResponseProgress {
        void onProgress(long downloadedSize);
    }

    /**
     * Every method is called through the downloader's handler.
     */
    public interface DownloadListener {

        void onDownloadProgress(HttpFileDownloader downloader, long downloadedSize,
                                long downloadTotalSize);

        void onDownloadSuccess(HttpFileDownloader downloader);

        void onDownloadFail(HttpFileDownloader downloader, String errorMessage);

        void onDownloadTerminate(HttpFileDownloader downloader);
    }
}
