/*
 * Keeps a copy of the app's own installed APK in a share cache directory so it can be handed to
 * share targets. init reads the APK path, app label and version code from PackageManager and
 * builds the copy name from them. It then queues a background check that clears the directory,
 * verifies any existing copy by MD5 and recopies through a temporary file when needed.
 * getShareApkFilePath returns the copy once it exists on disk and the installed APK path before
 * that, so callers never wait for the copy.
 */
package com.xl.basic.share.teenpatti;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.xl.basic.coreutils.application.XLApplicationBase;
import com.xl.basic.coreutils.concurrent.XLThreadPool;
import com.xl.basic.coreutils.crypto.HashUtils;
import com.xl.basic.coreutils.io.FileUtil;
import com.xl.basic.coreutils.log.XLLog;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class ApkShareHelper {

    private static final String TAG = "ApkShareHelper";

    /**
     * Empty when the label lookup fails, which still yields a copy name such as "_0.apk".
     */
    private String mAppName = "";
    /**
     * Built by init as label_versionCode.apk, so label "Foo" with version 12 gives "Foo_12.apk";
     * it is the only name clearCacheDir keeps.
     */
    private String mShareApkCopyName;
    private File mShareCacheDir;
    private String mSelfApkFilePath = "";
    /**
     * Null until the first background run creates it, then kept for the life of the instance.
     */
    private File mShareApkFile;

    private ApkShareHelper() {
    }

    public static ApkShareHelper getInstance() {
        return InstanceHolder.sInstance;
    }

    public void init() {
        mShareCacheDir = ShareUtils.getShareApkCacheDir();

        final Context context = XLApplicationBase.getApplicationContext();
        final PackageManager pm = context.getPackageManager();
        // Stays 0 if the package lookup throws or returns no info.
        int versionCode = 0;
        if (pm != null) {
            try {
                final PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
                if (packageInfo != null && packageInfo.applicationInfo != null) {
                    mSelfApkFilePath = packageInfo.applicationInfo.sourceDir;
                    if (packageInfo.applicationInfo.labelRes != 0) {
                        mAppName = context.getString(packageInfo.applicationInfo.labelRes);
                    }

                    versionCode = packageInfo.versionCode;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mShareApkCopyName = mAppName + "_" + versionCode + ".apk";

        // Each init call queues a new check, so repeated calls re-verify the copy against the
        // installed APK.
        checkAndCopySelfApkFile();
    }

    /**
     * 获取要分享的APK路径，如果当前拷贝好的APK存在，则返回，否则直接返回本APP路径
     */
    public String getShareApkFilePath() {
        // Until the background copy has produced mShareApkFile on disk, the installed APK path
        // itself is shared.
        final File shareApkFile = mShareApkFile;
        if (shareApkFile == null || !shareApkFile.exists()) {
            return mSelfApkFilePath;
        }
        return shareApkFile.getAbsolutePath();
    }

    private void checkAndCopySelfApkFile() {
        //需要考虑可能分享文件已被删除的问题
        XLThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                checkAndCopySelfApkFileImpl();
            }
        });
    }

    /**
     * Runs on a pool thread; runs are serialized so only one writes the copy at a time.
     */
    private synchronized void checkAndCopySelfApkFileImpl() {
        XLLog.d(TAG, "checkAndCopySelfApkFileImpl");
        // Without the installed APK there is nothing to copy, and mShareApkFile stays as it was.
        final File file = new File(mSelfApkFilePath);
        if (!file.exists()) {
            return;
        }
        // Only the first run clears the directory, removing copies named after an older label or
        // version; later runs reuse the same target.
        if (mShareApkFile == null) {
            //删除旧的文件
            clearCacheDir();
            //初始化分享APK文件
            mShareApkFile = new File(mShareCacheDir, mShareApkCopyName);
        }
        //判断是否有该文件
        if (mShareApkFile.exists()) {
            // Comparing content rather than only existence catches a copy left from a different
            // APK under the same name.
            if (HashUtils.md5(file).equalsIgnoreCase(HashUtils.md5(mShareApkFile))) {
                XLLog.d(TAG, "shareApkFile exist: " + mShareApkFile.getPath());
                return;
            }
            //md5不同，那么删除
            mShareApkFile.delete();
        }
        //初始化临时拷贝文件，复制文件
        File temp = new File(mShareCacheDir, mAppName + ".temp");
        boolean isCopySuccess = FileUtil.copyFile(file, temp);
        if (isCopySuccess) {
            XLLog.d(TAG, "checkAndCopySelfApkFile copy success");
            //复制成功后重命名
            boolean isRenameSuccess = temp.renameTo(mShareApkFile);
            if (isRenameSuccess) {
                XLLog.d(TAG, "checkAndCopySelfApkFile rename success");
            }
        }
        XLLog.d(TAG, "checkAndCopySelfApkFile isCopySuccess=" + isCopySuccess);
    }

    private void clearCacheDir() {
        XLLog.d(TAG, "clearCacheDir");
        int initialCapacity = 3;
        Set<String> keepApkFiles = new HashSet<>(initialCapacity);
        keepApkFiles.add(mShareApkCopyName);
        deleteFilesInCacheDir(mShareCacheDir, keepApkFiles, "clearCacheDir");
    }

    /**
     * Deletes each entry of cacheDir whose name is not in ignoreFileNames, compared both exactly
     * and in lower case. Keeping "Foo_12.apk" also keeps "FOO_12.APK", since its lower case form
     * "foo_12.apk" is in the set. Empty names in the keep list are ignored.
     */
    private void deleteFilesInCacheDir(File cacheDir, Collection<String> ignoreFileNames, String
            tag) {
        // listFiles returns null when the path is not a readable directory, and then nothing is
        // deleted.
        File[] files = cacheDir.listFiles();
        if (files == null || files.length == 0) {
            return;
        }

        Set<String> filterNames = new HashSet<>(ignoreFileNames.size() * 2);
        for (String apkFileName : ignoreFileNames) {
            if (!TextUtils.isEmpty(apkFileName)) {
                filterNames.add(apkFileName);
                filterNames.add(apkFileName.toLowerCase());
            }
        }

        for (File file : files) {
            if (file == null) {
                continue;
            }
            String name = file.getName();
            boolean shouldFilter = filterNames.contains(name)
                    || filterNames.contains(name.toLowerCase());
            if (!shouldFilter) {
                if (FileUtil.deleteFile(file.getPath())) {
                    XLLog.d(TAG, tag + " delete file=" + name);
                }
            }
        }
    }

    /**
     * A fixed display name, independent of the label and version used for the cached copy.
     */
    public String getShareApkDefaultName() {
        return "Get \u20b930 and Win More.apk";
    }

    /**
     * Holder class so the singleton is created on the first getInstance call, with class
     * initialization guaranteeing a single instance.
     */
    private static class InstanceHolder {
        static ApkShareHelper sInstance = new ApkShareHelper();
    }

}
