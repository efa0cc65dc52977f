package com.xl.basic.coreutils.android;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.xl.basic.fileprovider.XLBasicFileProvider;

import java.io.File;

public class ApkHelper {
    private static final String MIME_TYPE_APK = "application/vnd.android.package-archive";

    private ApkHelper() {
    }

    public static boolean isApkPackageInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Hands the APK to the system installer through the app's file provider.
     */
    public static void installApk(Context context, File apkFile) {
        if (context == null || apkFile == null || !apkFile.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(XLBasicFileProvider.getUriForFile(context, apkFile), MIME_TYPE_APK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /**
     * Opens the package's page in an app market; with fallbackToBrowser, a browser opens the
     * store's web page when no market app is installed. False when nothing could be opened.
     */
    public static boolean launchAppMarket(Context context, String packageName, boolean fallbackToBrowser) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        if (startView(context, Uri.parse("market://details?id=" + packageName))) {
            return true;
        }
        return fallbackToBrowser
                && startView(context, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
    }

    private static boolean startView(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
