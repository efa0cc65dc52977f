/*
 * Declares a single-URL download that callers can start, stop and restart, query for its state,
 * and observe through listeners told of completion or stop. A DownloadFileStrategy lets the caller
 * decide whether an existing local file counts as already downloaded, and choose the target file
 * name.
 */
package com.xl.basic.network.downloader;

import java.io.File;

public abstract class DownloadTask {

    public abstract boolean isStarted();

    public abstract boolean isCompleted();

    public abstract boolean isStopped();

    public abstract void start();

    public abstract void stop();

    public abstract void restart();

    public abstract void addListener(Listener listener);

    public abstract void removeListener(Listener listener);

    public abstract String getLocalFileName();

    public abstract String getUrl();

    /**
     * 下载文件策略处理回调
     */
    public interface DownloadFileStrategy {

        /**
         * 检测文件是否已经存在
         *
         * @param url
         * @param existingFile
         * @return true：表示文件已经存在，不用再下载
         */
        boolean onCheckExistFile(String url, File existingFile);

        /**
         * 获取文件名称时回调
         *
         * @param url
         * @param defaultName
         * @return 返回再定义的文件名称，如果为空则使用默认名称生成规则创建名称
         */
        String onAcquireFileName(String url, String defaultName);
    }

    public abstract void setDownloadFileStrategy(DownloadFileStrategy downloadFileStrategy);

    /**
     * Reports terminal outcomes only; this interface has no progress callback.
     */
    public interface Listener {

        void onCompleted(DownloadTask downloadTask);

        void onStopped(DownloadTask downloadTask);
    }
}
