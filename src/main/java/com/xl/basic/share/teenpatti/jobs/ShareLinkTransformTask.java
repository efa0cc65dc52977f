/*
 * Second share step: it takes the server response through setResponse, fetches the file its share
 * style needs when there is one, and hands the response to the callback on the UI thread. For
 * downloading styles it builds a DownloadTaskImpl in the intermediates directory, records the
 * local path on the response, and calls back when the download completes or stops. Other styles
 * call back straight away. It is built with a null executor, so execute() runs it on the calling
 * thread unless setExecutor was used.
 */
package com.xl.basic.share.teenpatti.jobs;

import android.text.TextUtils;

import com.xl.basic.coreutils.android.AndroidUtil;
import com.xl.basic.coreutils.concurrent.XLThreadPool;
import com.xl.basic.coreutils.crypto.HashUtils;
import com.xl.basic.coreutils.io.FileUtil;
import com.xl.basic.coreutils.log.XLLog;
import com.xl.basic.network.downloader.DownloadTask;
import com.xl.basic.network.downloader.DownloadTaskImpl;
import com.xl.basic.share.teenpatti.ShareNetworkClient;
import com.xl.basic.share.teenpatti.ShareUtils;
import com.xl.basic.share.teenpatti.model.ServerShareInfo;
import com.xl.basic.share.teenpatti.model.ShareUploadInfo;

import java.io.File;

public class ShareLinkTransformTask<T extends ServerShareInfo> extends ShareStepTask {
    private static final String TAG = "ShareLinkTransformTask";

    private ShareUploadInfo mShareUploadInfo;
    private T mResponse;
    private ShareNetworkClient.CallbackT<T> mCallback;
    private DownloadTask mDownloadTask;

    public ShareLinkTransformTask(ShareUploadInfo mShareUploadInfo, ShareNetworkClient.CallbackT<T> callback) {
        super(null);
        this.mShareUploadInfo = mShareUploadInfo;
        this.mCallback = callback;
    }

    /**
     * Must be called before run, which reads mResponse with no null check.
     */
    public void setResponse(T response) {
        this.mResponse = response;
    }

    @Override
    public void run() {
        if (ServerShareInfo.isShareStyleNeedDownloadFile(mResponse.getShareStyle())) {
            downloadIntermediates();
        } else {
            checkCallback();
        }
    }

    private void checkCallback() {
        doCallback(mCallback, mResponse);
    }

    private void doCallback(final ShareNetworkClient.CallbackT<T> callback, final T response) {
        // On the main thread the callback runs at once. Otherwise it is posted and dropped if
        // cancel() was called before the post runs.
        if (AndroidUtil.isCurrentInMainThread()) {
            callback.onNetworkResponse(response);
        } else {
            XLThreadPool.executeOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isCancelled()) {
                        callback.onNetworkResponse(response);
                    }
                }
            });
        }
    }

    private void downloadIntermediates() {
        final int shareStyle = mResponse.getShareStyle();
        String url;
        // Style 4 takes the response video URL. Style 3 prefers the uploaded share image URL over
        // the response image URL. Any other downloading style prefers the response image URL and
        // falls back to the uploaded one.
        if(shareStyle == 4) {
            url = mResponse.getVideoUrl();
        } else if (shareStyle == 3) {
            url = mShareUploadInfo.getShareImageUrl();
            if (TextUtils.isEmpty(url)) {
                url = mResponse.getImageUrl();
            }
        } else {
            url = mResponse.getImageUrl();
            if (TextUtils.isEmpty(url)) {
                url = mShareUploadInfo.getShareImageUrl();
            }
        }
        // With no URL there is nothing to fetch, so the response goes out with its file path
        // untouched.
        if(TextUtils.isEmpty(url)) {
            checkCallback();
            return;
        }
        XLLog.d(TAG, "downloadIntermediates: " + "shareStyle = " + shareStyle + " url = " + url);
        mDownloadTask = new DownloadTaskImpl(url, ShareUtils.getShareFilesIntermediatesDir(), null);

        //用url进行md5计算，不用服务器返回的名称，以防重名
        mDownloadTask.setDownloadFileStrategy(new DownloadTask.DownloadFileStrategy() {
            @Override
            public boolean onCheckExistFile(String requestUrl, File targetFile) {
                // An existing file counts only when it is non-empty; a zero-byte leftover is
                // downloaded again.
                return targetFile.length() > 0;
            }

            @Override
            public String onAcquireFileName(String requestUrl, String filename) {
                // With an extension, the name is md5(url) followed by that extension as FileUtil
                // returns it. Without one, style 4 gets ".mp4", styles 3 and 2 get ".jpg", and any
                // other style gets the bare hash.
                String postfix = FileUtil.getFileExt(filename, true);
                String md5Filename = HashUtils.md5(requestUrl);
                if (TextUtils.isEmpty(postfix)) {
                    postfix = HashUtils.md5(requestUrl);
                    if (shareStyle == 4) {
                        postfix += ".mp4";
                    } else if (shareStyle == 3 || shareStyle == 2) {
                        postfix += ".jpg";
                    }
                    return postfix;
                }
                return md5Filename + postfix;
            }
        });
        mDownloadTask.addListener(new DownloadTask.Listener() {
            @Override
            public void onCompleted(DownloadTask task) {
                //下载成功，filepath位置的文件可用
                String filePath = task.getLocalFileName();
                if (!TextUtils.isEmpty(filePath)) {
                    // An empty local name leaves any earlier file path on the response as it was.
                    mResponse.setFilePath(filePath);
                }
                XLLog.d(TAG, "downloadIntermediates: " + "shareStyle = " + shareStyle + " filePath = " + filePath
                        + " url = " + task.getUrl());
                checkCallback();
            }

            @Override
            public void onStopped(DownloadTask task) {
                checkCallback();
            }
        });
        mDownloadTask.start();
    }
}
