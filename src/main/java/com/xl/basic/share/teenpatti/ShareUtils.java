/*
 * Builds and launches Android share intents for plain text, single files and file lists,
 * optionally pinned to one target package, plus helpers for share cache directories and for
 * finding an Activity behind a Context. Public entry points check their inputs, turn paths into
 * URIs and hand off to shareUri, shareUriList or doShareText. Those resolve the intent and start
 * it with startActivityForResult under ShareConst.SHARE_REQUEST_CODE when an Activity can be
 * found, or with FLAG_ACTIVITY_NEW_TASK otherwise. For the package matched by isShareIt, paths
 * first go through prepareShareFileUriList, which runs on XLThreadPool and swaps audio/video paths
 * for MediaStore content URIs before a callback starts the share. The only shared state is a
 * static extension set filled once in the static initializer.
 */
package com.xl.basic.share.teenpatti;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.xl.basic.coreutils.android.ApkHelper;
import com.xl.basic.coreutils.application.XLApplicationBase;
import com.xl.basic.coreutils.concurrent.XLThreadPool;
import com.xl.basic.coreutils.io.FileUtil;
import com.xl.basic.coreutils.log.XLLog;
import com.xl.basic.coreutils.misc.CollectionUtil;
import com.xl.basic.fileprovider.XLBasicFileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class ShareUtils {

    private static final String TAG = "ShareUtils";
    /**
     * Lower-case audio and video extensions that isFileVideoOrMusic tests against; only the static
     * block below writes to it.
     */
    private final static HashSet<String> sMediaFileExtensions = new HashSet<>();

    static {
        // The first batch holds video and playlist extensions and the second holds audio ones;
        // entries must stay lower case because lookups lowercase the extension first.
        sMediaFileExtensions.addAll(Arrays.asList("wmv", "asf", "asx", "rm", "rmvb", "mpg", "mpeg",
                "mpe", "3gp", "mov", "mp4", "m4v", "avi", "mkv", "flv", "f4v", "vob", "ts", "xv",
                "m3u8", "m3u", "webm"));
        sMediaFileExtensions.addAll(Arrays.asList("wav", "midi", "cda", "mp3", "mp3pro", "wma",
                "sacd", "vqf", "ra", "rmx", "voc", "au", "aif", "snd", "aac", "flac", "ape", "m4a",
                "m4b"));
    }

    /**
     * Returns false for a null context or an empty list, and hands a one-element list to
     * shareFile. For the isShareIt package it returns true as soon as the background URI work is
     * queued, before any intent starts, so true there does not mean the share happened.
     */
    public static boolean shareFileList(Context context, final String pkgName,
            final String shareText,
            List<String> files) {
        if (context == null) {
            return false;
        }
        if (CollectionUtil.isEmpty(files)) {
            return false;
        }
        if (files.size() == 1) {
            return shareFile(context, pkgName, shareText, files.get(0));
        }
        if (!isShareIt(pkgName)) {
            List<Uri> uris = new ArrayList<>();
            for (String filePath : files) {
                if (TextUtils.isEmpty(filePath)) {
                    continue;
                }
                Uri uri = Uri.fromFile(new File(filePath));
                uris.add(uri);
            }
            return shareUriList(context, pkgName, (ArrayList<Uri>) uris, shareText);
        }
        // The callback ignores shareUriList's result, so a target that fails to resolve goes
        // unreported.
        final Context appContext = context;
        prepareShareFileUriList(context, files, shareText, new CallBack<ArrayList<Uri>>() {
            @Override
            public void complete(ArrayList<Uri> uris) {
                shareUriList(appContext, pkgName, uris, shareText);
            }
        });
        return true;
    }

    /**
     * Adds mediaPath to the caller's own newMediaPaths list, so the caller sees the change, then
     * shares the whole list to com.facebook.katana through shareFileList. Returns false for a null
     * context, a null list, or a list that stays empty.
     */
    public static boolean facebookShare(Context context, String text, String mediaPath,
            List<String> newMediaPaths) {
        if (context == null) {
            return false;
        }
        if (newMediaPaths == null) {
            return false;
        }
        if (!TextUtils.isEmpty(mediaPath)) {
            newMediaPaths.add(mediaPath);
        }
        if (newMediaPaths.size() > 0) {
            return shareFileList(context, "com.facebook.katana", text, newMediaPaths);
        }
        return false;
    }

    public static boolean whatsAppShare(Context context, String text, String mediaPath) {
        // A fresh empty list means only mediaPath is shared.
        return whatsAppShare(context, text, mediaPath, new ArrayList<String>());
    }

    public static boolean whatsAppShare(Context context, String text, String mediaPath,
            String newMediaPath) {
        List<String> newMediaPaths = new ArrayList<>();
        // A null or empty newMediaPath is added as is and is later skipped by the loop in the list
        // overload.
        newMediaPaths.add(newMediaPath);
        return whatsAppShare(context, text, mediaPath, newMediaPaths);
    }

    /**
     * Needs a non-empty mediaPath and text. Unlike shareUriList, it builds URIs with
     * XLBasicFileProvider and shows no chooser: the intent is pinned to com.whatsapp and the
     * method returns false if nothing resolves it.
     */
    public static boolean whatsAppShare(Context context, String text, String mediaPath,
            List<String> newMediaPaths) {
        if (context == null) {
            return false;
        }
        if (TextUtils.isEmpty(mediaPath)) {
            return false;
        }
        if (TextUtils.isEmpty(text)) {
            return false;
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setPackage("com.whatsapp");
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        // mediaPath always becomes the first stream and is not checked for existence, while extra
        // paths are included only when their file exists.
        imageUris.add(XLBasicFileProvider.getUriForFile(context, new File(mediaPath)));

        for (String newMediaPath : newMediaPaths) {
            if (TextUtils.isEmpty(newMediaPath)) {
                continue;
            }
            File file = new File(newMediaPath);
            if (file.exists()) {
                imageUris.add(XLBasicFileProvider.getUriForFile(context, file));
            }
        }

        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra("skip_preview", true);
        intent.setType("*/*");
        // setFlags replaces any earlier flags; the read grant lets the receiver open the provider
        // URIs, and NEW_TASK is added later only for a non-activity context.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        ComponentName cn = intent.resolveActivity(context.getPackageManager());
        if (cn != null) {
            // Starting for result lets the Activity found in the context chain receive
            // onActivityResult with SHARE_REQUEST_CODE. Without an Activity, the NEW_TASK flag is
            // required to start from another kind of context.
            if (isContextActivity(context)) {
                getActivityContext(context)
                        .startActivityForResult(intent, ShareConst.SHARE_REQUEST_CODE);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

            return true;
        }

        return false;
    }

    public static boolean shareFile(Context context, final String pkgName, final String shareText,
            String file) {
        if (context == null) {
            return false;
        }
        if (TextUtils.isEmpty(file)) {
            return false;
        }
        if (!isShareIt(pkgName)) {
            return shareUri(context, Uri.fromFile(new File(file)), pkgName, shareText);
        }
        final Context appContext = context;
        prepareShareFileUriList(context, Collections.singletonList(file), shareText,
                new CallBack<ArrayList<Uri>>() {
                    @Override
                    public void complete(ArrayList<Uri> uris) {
                        // An empty list from prepareShareFileUriList means nothing to share.
                        if (uris.isEmpty()) {
                            return;
                        }
                        shareUri(appContext, uris.get(0), pkgName, shareText);
                    }
                });
        return true;
    }

    private static boolean isShareIt(String pkgName) {
        return "com.lenovo.anyshare.gps".equals(pkgName);
    }

    /**
     * True for any of the three listed values; shareUriList uses it to decide whether to attach
     * EXTRA_TEXT to a multi-file share.
     */
    public static boolean isWhatsApp(String pkgName) {
        return "whatsapp_group".equals(pkgName)
                || "whatsapp_status".equals(pkgName)
                || "com.whatsapp".equals(pkgName);
    }

    /**
     * Checks that the pinned ACTION_SEND_MULTIPLE intent resolves before wrapping it in a chooser
     * titled shareText, and returns false when nothing handles it.
     */
    private static boolean shareUriList(Context context, String pkgName, ArrayList<Uri> uris,
            String shareText) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder().build();
            StrictMode.setVmPolicy(vmPolicy);
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.setType("*/*");

        if (!TextUtils.isEmpty(pkgName)) {
            intent.setPackage(pkgName);
        }

        if (isWhatsApp(pkgName)) {
            intent.putExtra(Intent.EXTRA_TEXT, shareText);
        }

        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        ComponentName cn = intent.resolveActivity(context.getPackageManager());
        if (cn != null) {
            // For com.facebook.lite the chooser is always started in a new task, even from an
            // Activity, so no result comes back.
            boolean isSystemAntVirusApp = "com.facebook.lite".equals(pkgName);
            intent = Intent.createChooser(intent, shareText);
            if (isContextActivity(context) && !isSystemAntVirusApp) {
                getActivityContext(context)
                        .startActivityForResult(intent, ShareConst.SHARE_REQUEST_CODE);
            } else {
                // a non-activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            return true;
        }
        return false;
    }

    /**
     * prepareShareFileUriList calls complete once, after the whole list is processed, from inside
     * its pool task.
     */
    public interface CallBack<T> {

        void complete(T value);
    }

    /**
     * Returns at once; the URI list is built in a Runnable given to XLThreadPool.execute, and
     * callBack.complete runs from that Runnable, so receivers must not assume they are on the
     * caller's thread. URIs keep input order, but empty paths and failed inserts are skipped, so
     * the list can be shorter than the input or empty.
     */
    public static void prepareShareFileUriList(final Context context, final List<String> filePaths,
            final String shareText,
            final CallBack<ArrayList<Uri>> callBack) {
        XLThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<Uri> uris = new ArrayList<>();

                for (String filePath : filePaths) {
                    if (TextUtils.isEmpty(filePath)) {
                        continue;
                    }
                    if (!isFileVideoOrMusic(filePath)) {
                        Uri uri = Uri.fromFile(new File(filePath));
                        uris.add(uri);
                    } else {
                        Uri result = null;
                        Uri uri = MediaStore.Files.getContentUri("external");
                        ContentResolver contentResolver = context.getContentResolver();
                        Cursor c = contentResolver.query(uri, null, MediaStore.MediaColumns.DATA + "=?",
                                new String[]{filePath}, null);
                        if (c != null && c.moveToFirst()) {
                            // A matching row yields the external files URI with its _ID appended,
                            // e.g. _ID 42 gives ".../external/42".
                            int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
                            result = Uri.withAppendedPath(uri, String.valueOf(id));
                        } else {
                            // With no matching row, a new one is inserted titled with shareText
                            // and typed MEDIA_TYPE_NONE. insert can return null, and then this
                            // path adds nothing.
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.MediaColumns.TITLE, shareText);
                            values.put(MediaStore.MediaColumns.DATA, filePath);
                            values.put(MediaStore.MediaColumns.MIME_TYPE, "*/*");
                            values.put(MediaStore.Files.FileColumns.MEDIA_TYPE,
                                    MediaStore.Files.FileColumns.MEDIA_TYPE_NONE);
                            result = contentResolver.insert(uri, values);
                        }
                        // The cursor is closed only after its _ID has been read.
                        if (c != null) {
                            FileUtil.closeSafely(c);
                        }
                        if (result != null) {
                            uris.add(result);
                        }
                    }
                }
                if (callBack != null) {
                    callBack.complete(uris);
                }
            }
        });
    }

    /**
     * If FileUtil.getFileExt yields "MKV" for "clip.MKV", lowercasing gives "mkv", which is in the
     * set, so the result is true; a path with no extension gives false.
     */
    private static boolean isFileVideoOrMusic(String filePath) {
        String ext = FileUtil.getFileExt(filePath, false);
        if (TextUtils.isEmpty(ext)) {
            return false;
        }
        return sMediaFileExtensions.contains(ext.toLowerCase());
    }

    private static boolean shareUri(Context context, Uri uri, String pkgName, String shareText) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder().build();
            StrictMode.setVmPolicy(vmPolicy);
        }

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        String type = context.getContentResolver().getType(uri);
        shareIntent.setType(type == null ? "*/*" : type);

        Intent chooserIntent = shareIntent;
        if (TextUtils.isEmpty(pkgName)) {
            chooserIntent = chooserIntent.createChooser(chooserIntent, shareText);
        } else {
            chooserIntent.setPackage(pkgName);
        }

        chooserIntent.putExtra(Intent.EXTRA_TITLE, shareText);
        // Only com.android.bluetooth is denied EXTRA_TEXT; every other target gets shareText
        // alongside the stream.
        if (!"com.android.bluetooth".equals(pkgName)) {
            chooserIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        }
        if (chooserIntent.resolveActivity(context.getPackageManager()) != null) {
            if (isContextActivity(context)
                    && !"com.facebook.lite".equals(pkgName)) {
                getActivityContext(context)
                        .startActivityForResult(chooserIntent, ShareConst.SHARE_REQUEST_CODE);
            } else {
                // a non-activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity
                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(chooserIntent);
            }
        }
        return true;
    }

    /**
     * If com.facebook.katana is named but not installed, it opens the web sharer and returns true
     * without checking that anything opened. Otherwise title and URL are joined by
     * appendTitleAndUrl.
     */
    public static boolean shareText(Context context, String pkgName, String videoUrl,
            String title) {
        if (context == null) {
            return false;
        }
        if ("com.facebook.katana".equals(pkgName)
                && !ApkHelper.isApkPackageInstalled(context, pkgName)) {
            shareToWebFacebook(context, videoUrl);
            return true;
        }
        String shareText = appendTitleAndUrl(title, videoUrl);
        return doShareText(context, pkgName, shareText);
    }

    public static boolean shareText(Context context, String pkgName, String shareText) {
        if (context == null) {
            return false;
        }
        return doShareText(context, pkgName, shareText);
    }

    /**
     * Empty text returns false before any intent is built. Without a package, the chooser gets an
     * empty title; the method returns false when nothing resolves.
     */
    private static boolean doShareText(Context context, String pkgName, String shareText) {
        XLLog.d(TAG, "shareText--pkgName=" + pkgName + "|shareText=" + shareText);
        if (TextUtils.isEmpty(shareText)) {
            return false;
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        intent.setType("text/plain");

        Intent chooserIntent = intent;
        if (TextUtils.isEmpty(pkgName)) {
            chooserIntent = chooserIntent.createChooser(chooserIntent, "");
        } else {
            chooserIntent.setPackage(pkgName);
        }

        ComponentName cn = chooserIntent.resolveActivity(context.getPackageManager());
        if (cn != null) {
            if (isContextActivity(context) && !"com.facebook.lite".equals(
                    pkgName)) {
                getActivityContext(context)
                        .startActivityForResult(chooserIntent, ShareConst.SHARE_REQUEST_CODE);
            } else {
                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(chooserIntent);
            }
            return true;
        }
        return false;
    }

    /**
     * The empty package leaves the intent unpinned, so a chooser is shown, and the empty share
     * text becomes the chooser title.
     */
    public static boolean shareFileToSYS(Context context, String file) {
        return shareFile(context, "", "", file);
    }

    public static boolean shareFileListToSys(Context context, List<String> files) {
        return shareFileList(context, "", "", files);
    }

    public static boolean shareTextToSYS(Context context, String videoUrl, String title) {
        return shareText(context, "", videoUrl, title);
    }

    /**
     * Returns null for a null context, an empty package, or a package that is not installed;
     * NameNotFoundException is caught and printed.
     */
    public static Drawable getPackageIcon(Context context, String pkgName) {
        if (context == null) {
            return null;
        }
        if (TextUtils.isEmpty(pkgName)) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationIcon(pkgName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * For example, ("Cat", "U") gives "Cat\nU". If either argument is empty the other is returned
     * unchanged, and two empty values give onlineUrl.
     */
    public static String appendTitleAndUrl(String title, String onlineUrl) {
        if (TextUtils.isEmpty(title)) {
            return onlineUrl;
        }
        if (TextUtils.isEmpty(onlineUrl)) {
            return title;
        }
        return title + "\n" + onlineUrl;
    }

    /**
     * Uri.encode percent-encodes onlineUrl so it fits the u query parameter. NEW_TASK is always
     * set because context need not be an Activity, and the intent is dropped silently when no app
     * resolves it.
     */
    public static void shareToWebFacebook(Context context, String onlineUrl) {
        Uri uri = Uri.parse(
                "https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(onlineUrl));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Uses the external cache when storage is mounted or not removable, and falls back to the
     * internal cache when getExternalCacheDir returns null. The directory is not created here.
     */
    private static File getShareCacheDirImpl(String dirName) {
        final Context context = XLApplicationBase.getApplicationContext();
        File cacheDir = null;
        if ("mounted".equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            cacheDir = context.getExternalCacheDir();
        }
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        return new File(cacheDir, dirName);
    }

    /**
     * Unlike getShareApkCacheDir, this does not create the directory.
     */
    public static File getShareFilesIntermediatesDir() {
        return getShareCacheDirImpl("ShareFiles");
    }

    public static File getShareApkCacheDir() {
        // The result of mkdirs is ignored, so the returned File may still not exist.
        File file = getShareCacheDirImpl("share");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * 判断是否activity类型的context
     */
    public static boolean isContextActivity(Context context) {
        // True also for wrappers whose getBaseContext chain reaches an Activity.
        return getActivityContext(context) != null;
    }

    /**
     * Follows getBaseContext through nested ContextWrappers until an Activity appears. Activity is
     * tested first because Activity itself extends ContextWrapper. A ContextThemeWrapper around an
     * Activity yields that Activity, and the application context yields null.
     */
    public static Activity getActivityContext(Context context) {
        if (null == context) {
            return null;
        }
        if (context instanceof Activity) {
            return (Activity) context;
        }
        if (context instanceof ContextWrapper) {
            return getActivityContext(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }
}
