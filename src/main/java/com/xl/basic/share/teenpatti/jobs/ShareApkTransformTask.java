/*
 * Makes a copy of the share APK with the invite code and channel written into its packing data,
 * and caches that copy under a path built from hashes of the source file and those values. run
 * checks that the info points at the helper's share APK, then reuses an existing copy or builds
 * one through transformApkFile. When the info is non-null, the listener gets the same ShareApkInfo
 * in every branch. Its file path is replaced only when a stamped copy exists. The work runs on the
 * shared thread pool executor passed to the superclass.
 */
package com.xl.basic.share.teenpatti.jobs;

import android.text.TextUtils;

import com.xl.basic.coreutils.concurrent.XLThreadPool;
import com.xl.basic.coreutils.crypto.HashUtils;
import com.xl.basic.coreutils.io.FileUtil;
import com.xl.basic.coreutils.log.XLLog;
import com.xl.basic.packing.AppPacking;
import com.xl.basic.share.teenpatti.ApkShareHelper;
import com.xl.basic.share.teenpatti.ShareUtils;
import com.xl.basic.share.teenpatti.model.ShareApkInfo;

import java.io.File;

public class ShareApkTransformTask extends ShareStepTask {
    private static final String TAG = "ShareApkTransformTask";
    /**
     * Called on whatever thread runs run(); nothing here posts it to the UI thread.
     */
    private OnShareApkTransformListener mListener;

    private ShareApkInfo mShareApkInfo;

    public interface OnShareApkTransformListener {
        void onShareApkTransformComplete(ShareApkInfo shareApkInfo);
    }

    public ShareApkTransformTask(ShareApkInfo shareApkInfo, OnShareApkTransformListener listener) {
        super(XLThreadPool.getExecutorService());
        mShareApkInfo = shareApkInfo;
        mListener = listener;
    }

    @Override
    public void run() {
        // With no info there is nothing to report, so the listener is not called at all.
        if (mShareApkInfo == null) return;

        String apkFilePath = mShareApkInfo.getApkFilePath();
        String shareSourcePath = ApkShareHelper.getInstance().getShareApkFilePath();
        // Only the helper's own share APK is stamped; any other path, or an empty one, goes to the
        // listener unchanged.
        if (!TextUtils.isEmpty(apkFilePath) && apkFilePath.equals(shareSourcePath)) {
            String localPath = getTransformApkFilePath(new File(apkFilePath),
                    mShareApkInfo.getAppName(), mShareApkInfo.getInviteCode(),
                    mShareApkInfo.getApkChannel());
            File apk = new File(localPath);
            // A copy built earlier for the same source and values is reused without copying again.
            if (apk.exists()) {
                XLLog.d(TAG, "ShareApkTransformTask exist: " + localPath
                        + ", invite code: " + mShareApkInfo.getInviteCode());
                mShareApkInfo.setApkFilePath(localPath);
                onComplete();
            } else {
                // If the transform gives up, setApkFilePath is never called, so the listener still
                // sees the source path.
                transformApkFile(new File(apkFilePath), mShareApkInfo);
                onComplete();
            }
        } else {
            onComplete();
        }
    }

    private void transformApkFile(File sourceApkFile, ShareApkInfo shareApkInfo) {
        // A missing source leaves the info pointing at its original path.
        if (!sourceApkFile.exists()) return;

        String transformApkFilePath = getTransformApkFilePath(sourceApkFile, shareApkInfo.getAppName(),
                shareApkInfo.getInviteCode(), shareApkInfo.getApkChannel());
        File transformApkFile = new File(transformApkFilePath);
        if (transformApkFile.exists()) {
            mShareApkInfo.setApkFilePath(transformApkFile.getAbsolutePath());
            XLLog.d(TAG, "transformApkFile already exist: " + transformApkFile.getAbsolutePath()
                    + ", invite code: " + mShareApkInfo.getInviteCode()
                    + ", apkChannel: " + mShareApkInfo.getApkChannel());
            return;
        }
        // The hash-named directory from getTransformApkFilePath must exist before the temporary
        // file can be created beside the target.
        transformApkFile.getParentFile().mkdirs();
        // The copy is stamped under a unique temporary name and moved to the final path only
        // when complete.
        File tempApkFile = new File(transformApkFile.getParentFile(),
                ".tmp-" + System.nanoTime() + "-" + Thread.currentThread().getId() + "-"
                        + transformApkFile.getName());
        if (!FileUtil.copyFile(sourceApkFile, tempApkFile)) {
            tempApkFile.delete();
            return;
        }
        // The packing values go into the temporary copy only, so the source APK is left as it is.
        AppPacking.createApkPackingEditor(tempApkFile)
                .putValue("invite_code", shareApkInfo.getInviteCode())
                .putValue("channel", shareApkInfo.getApkChannel())
                .apply();
        // A target that exists after a failed rename is still used; without one, the info keeps
        // the source path.
        if (!tempApkFile.renameTo(transformApkFile)) {
            tempApkFile.delete();
            if (!transformApkFile.exists()) return;
        }
        mShareApkInfo.setApkFilePath(transformApkFile.getAbsolutePath());
        XLLog.d(TAG, "transform succeed: " + transformApkFile.getAbsolutePath()
                + ", invite code: " + mShareApkInfo.getInviteCode()
                + ", apkChannel: " + mShareApkInfo.getApkChannel());
    }

    /**
     * Builds cacheDir/md5(md5(source) + md5(joined values))/appName, where values are joined as
     * "-v" each. For example, ("abc", null) joins to "-abc-", because a null becomes an empty
     * string, so a null and an empty channel give the same path. The app name falls back to the
     * helper default, then to the source file name, and gets ".apk" appended if missing, so "Game"
     * becomes "Game.apk".
     */
    private String getTransformApkFilePath(File sourceApkFile, String appName, String... values) {
        if (TextUtils.isEmpty(appName)) {
            appName = ApkShareHelper.getInstance().getShareApkDefaultName();
        }
        if (TextUtils.isEmpty(appName)) {
            appName = sourceApkFile.getName();
        }
        if (!appName.endsWith(".apk")) {
            appName += ".apk";
        }
        String id = HashUtils.md5(sourceApkFile);
        StringBuilder builder = new StringBuilder();
        if (values != null && values.length > 0) {
            for (String v : values) {
                builder.append("-").append(v == null ? "" : v);
            }
        }
        id += HashUtils.md5(builder.toString());
        id = HashUtils.md5(id) + File.separator + appName;
        return ShareUtils.getShareApkCacheDir() + File.separator + id;
    }

    private void onComplete() {
        if (mListener != null) {
            mListener.onShareApkTransformComplete(mShareApkInfo);
        }
    }
}
