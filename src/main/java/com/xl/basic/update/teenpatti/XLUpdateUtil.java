/*
 * Static helpers for the update flow: the update cache directory, naming and verifying downloaded
 * APKs, and opening a URL, the installer or the app market. Toasts are posted to the UI thread.
 * The app label used in APK names is cached in a static field and looked up on first use.
 */
package com.xl.basic.update.teenpatti;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.xl.basic.coreutils.android.AndroidUtil;
import com.xl.basic.coreutils.android.ApkHelper;
import com.xl.basic.coreutils.application.XLApplicationBase;
import com.xl.basic.coreutils.concurrent.XLThreadPool;
import com.xl.basic.coreutils.log.XLLog;
import com.xl.basic.update.teenpatti.download.UpgradeDownloader;

import java.io.File;

public class XLUpdateUtil {

    private static final String UPDATE_CACHE_DIR_NAME = "update";

    private static String sAppName;

    public static int getCurrentVersionCode() {
        return UpdateModule.getInstance().getAppVersionCode();
    }

    public static File getUpdateCacheDir(Context context) {
        if (context == null) {
            context = XLApplicationBase.getApplicationContext();
        }
        File cacheDir = null;
        // External cache is tried when storage is mounted or not removable, with internal cache as
        // the fallback if that returns null. The "update" subfolder is created when missing, and
        // the result of mkdirs is not checked.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            cacheDir = context.getExternalCacheDir();
        }
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        File updateCacheDir = new File(cacheDir, UPDATE_CACHE_DIR_NAME);
        if (!updateCacheDir.exists()) {
            updateCacheDir.mkdirs();
        }
        return updateCacheDir;
    }

    public static boolean checkIsApkDownloaded(final UpdateInfo upgradeInfo, String filePath) {
        // An empty path or a null info counts as not downloaded; otherwise the file is checked
        // against the info's MD5.
        if (TextUtils.isEmpty(filePath)
                || upgradeInfo == null) {
            return false;
        }
        File file = new File(filePath);
        return UpgradeDownloader.checkIsApkDownloaded(file, upgradeInfo.getApkMD5());
    }

    public static boolean openWebUrlPage(Context context, String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // A non-activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity. The method
        // returns false, starting nothing, when no app resolves the URI.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    public static void installUpgradeApk(Context context, String filePath) {
        // GP mode sends the user to the market instead of installing; a missing file makes the
        // call return silently.
        if (UpdateModule.getInstance().isGPMode()) {
            openUpgradeApk(context);
            return;
        }
        File apkFile = new File(filePath);
        if (!apkFile.exists()) {
            return;
        }
        XLLog.d("UpdateManager", "installApk()");
        ApkHelper.installApk(context, apkFile);
    }

    public static String getApkDownloadName(UpdateInfo upgradeInfo) {
        if (sAppName == null) {
            initAppName(XLApplicationBase.getApplicationContext());
        }

        // For example, label "App", target version 120 and MD5 "abc" give "App_120_abc.apk".
        return sAppName + "_" + upgradeInfo.getTargetVersion() + "_" + upgradeInfo.getApkMD5() + ".apk";
    }

    public static void initAppName(Context context) {
        try {
            // Reads the application label resource; any failure falls back to R.string.app_name.
            sAppName = context.getString(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).applicationInfo.labelRes);
        } catch (Exception e) {
            sAppName = context.getString(R.string.app_name);
        }
    }

    public static void openUpgradeApk(Context context) {
        ApkHelper.launchAppMarket(context, context.getPackageName(), true);
    }

    static void assertWorkThread() {
        if (AndroidUtil.isCurrentInMainThread()) {
            throw new IllegalArgumentException("You can not call this method on main thread");
        }
    }

    static void showToast(final Context context, final CharSequence msg) {
        // Posted to the UI thread, so callers on pool threads can use it.
        XLThreadPool.executeOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

}
