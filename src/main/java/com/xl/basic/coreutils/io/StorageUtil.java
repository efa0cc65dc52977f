/*
 * Measures the free, total and used space of storage directories through StatFs, and finds the
 * primary and a removable ("slave") SD card path. StorageUtil.init fills SDCard's cached volume
 * list on a pool thread. Until that task finishes, the volume-list fallbacks in SDCard see null
 * and skip themselves. The removable card is found by parsing df output once, then cached in
 * static fields shared by the SDCard methods until setCheckAgain clears them. Each size method
 * returns 0 for an empty, missing, non-directory or symlinked path.
 */
package com.xl.basic.coreutils.io;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import com.xl.basic.coreutils.concurrent.XLThreadPool;
import com.xl.basic.coreutils.log.XLLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class StorageUtil {

    /**
     * Uses the application context so the queued task does not hold the caller's context. The
     * reflective volume lookup runs off the calling thread.
     */
    public static void init(Context context) {
        final Context appContext = context.getApplicationContext();
        XLThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                SDCard.init(appContext);
            }
        });
    }

    /**
     * Free bytes = block size × available blocks, e.g. 4096-byte blocks × 1000 blocks = 4,096,000.
     * Returns 0 for an unusable path, or when StatFs throws before both values are set.
     */
    public static long getAvailableSizeOfPath(String path) {
        if (checkDirectoryPathNotValid(path)) {
            return 0L;
        }

        long size = 0L;
        long blockSize = 0L;
        try {
            StatFs fs = new StatFs(path);
            // API 18 added the long getters; older levels use the int ones, which are widened to
            // long before multiplying.
            if (Build.VERSION.SDK_INT >= 18) {
                blockSize = fs.getBlockSizeLong();
                size = fs.getAvailableBlocksLong();
            } else {
                blockSize = fs.getBlockSize();
                size = fs.getAvailableBlocks();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return blockSize * size;
    }

    /**
     * Same computation with the total block count instead of the available count. A result of 0
     * therefore also tells callers such as findSlaveSDCard that the path is unusable.
     */
    public static long getTotalSizeOfPath(String path) {
        if (checkDirectoryPathNotValid(path)) {
            return 0L;
        }

        long size = 0L;
        long blockSize = 0L;
        try {
            StatFs fs = new StatFs(path);
            if (Build.VERSION.SDK_INT >= 18) {
                blockSize = fs.getBlockSizeLong();
                size = fs.getBlockCountLong();
            } else {
                blockSize = fs.getBlockSize();
                size = fs.getBlockCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (size * blockSize);
    }

    /**
     * True when the path cannot be measured: empty, nonexistent, not a directory, or a symbolic
     * link. If the symlink check itself fails, the path is treated as not a link.
     */
    private static boolean checkDirectoryPathNotValid(String path) {
        if (TextUtils.isEmpty(path)) {
            return true;
        }
        File file = new File(path);
        boolean isSymlink = false;
        try {
            isSymlink = isSymlink(file);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        if (!file.exists() || !file.isDirectory() || isSymlink) {
            return true;
        }
        return false;
    }

    /**
     * Stays 0 when the total is 0, so an invalid path never produces a negative used size.
     */
    public static long getUsedSizeOfPath(String path) {
        long size = 0L;
        long total = getTotalSizeOfPath(path);
        if (total > 0) {
            size = total - getAvailableSizeOfPath(path);
        }
        return size;
    }

    /**
     * Resolves the parent canonically first, so links higher up the path are ignored. Only a link
     * in the last component makes the canonical and absolute forms differ.
     */
    public static boolean isSymlink(File file) throws IOException {
        if (file == null) {
            throw new NullPointerException("File must not be null");
        }
        if (file.getParent() != null) {
            File fcd = file.getParentFile().getCanonicalFile();
            file = new File(fcd, file.getName());
        }
        return !file.getCanonicalFile().equals(file.getAbsoluteFile());
    }

    /**
     * Adds a trailing separator to both paths before comparing, so "/storage/a" equals
     * "/storage/a/" but not "/storage/A". An empty or null argument is never equal.
     */
    public static boolean isPathEqual(String path1, String path2) {
        if (TextUtils.isEmpty(path1) || TextUtils.isEmpty(path2)) {
            return false;
        }

        if (!path2.endsWith(File.separator)) {
            path2 += File.separator;
        }
        if (!path1.endsWith(File.separator)) {
            path1 += File.separator;
        }

        return path1.equals(path2);
    }

    /**
     * The returned path always ends with a separator.
     */
    public static String getExternalStorageDirectoryPath() {
        String path = Environment.getExternalStorageDirectory().getPath();

        if (!path.endsWith(File.separator)) {
            path += File.separator;
        }
        return path;
    }

    public static boolean isExternalStorageMounted() {
        try {
            return Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Calls StorageManager's getVolumePaths by reflection. On any of the caught reflection
     * failures, or a null result, it returns an empty array instead of null.
     */
    public static String[] getVolumePaths(Context context) {
        String[] volPaths = null;
        try {
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            Method getVolumePathsMethod = storageManager.getClass().getMethod("getVolumePaths");
            volPaths = (String[]) getVolumePathsMethod.invoke(storageManager);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        if (volPaths == null) {
            volPaths = new String[] {};
        }
        return volPaths;
    }

    /**
     * Static cache shared by every caller in the process; its fields are read and written without
     * locking.
     */
    public static class SDCard {

        /**
         * Set once the df scan has run, so later calls skip the scan until setCheckAgain.
         */
        private static boolean sHasCheckedSlaverSDCard = false;
        /**
         * Last qualifying removable path, with a trailing slash; empty when none was found.
         */
        private static String sSlaveSDCardPath = "";
        /**
         * Filled by init on a pool thread; null until then.
         */
        private static String[] sVolumePaths;

        static void init(Context context) {
            sVolumePaths = getVolumePaths(context);
        }

        /**
         * While storage is in the checking state, returns the cached value without scanning. A
         * cached non-empty path is re-validated on each call, and "" is returned if it vanished or
         * has no size, without clearing the cache.
         */
        private static String findSlaveSDCard() {
            if (isSDCardChecking()) {
                return sSlaveSDCardPath;
            }

            if (!TextUtils.isEmpty(sSlaveSDCardPath)) {
                File f = new File(sSlaveSDCardPath);
                if (getTotalSizeOfPath(sSlaveSDCardPath) == 0 || !f.exists()) {
                    return "";
                }
                return sSlaveSDCardPath;
            }

            if (sHasCheckedSlaverSDCard) {
                return sSlaveSDCardPath;
            }
            sHasCheckedSlaverSDCard = true;

            // The primary path and its size are used for exclusion. A mount with exactly the same
            // total size is skipped as the same storage.
            String primary = getPrimarySDCard();
            long primarySize = getTotalSizeOfPath(primary);

            Runtime runtime = Runtime.getRuntime();
            Process proc = null;
            BufferedReader isr = null;
            String line = null;
            try {
                proc = runtime.exec("df");
                isr = new BufferedReader(new InputStreamReader(proc.getInputStream()));
                while ((line = isr.readLine()) != null) {
                    XLLog.d("SDCard", "line:" + line);
                    // Splits each df line on whitespace and tests every token, since the mount
                    // point's column is not fixed.
                    final String[] info = line.split("[\\s]+");
                    for (int i = 0; i < info.length; i++) {
                        String path = info[i].trim();
                        if (path.startsWith("/mnt/") || path.startsWith("/storage/")) {
                            // Strips trailing colons, e.g. "/storage/ext1::" becomes
                            // "/storage/ext1".
                            while (path.endsWith(":")) {
                                path = path.substring(0, path.length() - 1);
                            }

                            if (isPathEqual(primary, path)) {
                                continue;
                            }

                            if ("/mnt/secure/asec".equals(path)) {
                                continue;
                            }
                            // Skips mounts that are unmeasurable, symlinked, missing, unreadable
                            // or unwritable.
                            long size = getTotalSizeOfPath(path);
                            if (size > 0 && size != primarySize) {
                                File f = new File(path);

                                if (isSymlink(f) || !f.exists() || !f.canRead() || !f.canWrite()) {
                                    continue;
                                }

                                // Each match overwrites the field, so the last qualifying df entry
                                // wins.
                                sSlaveSDCardPath = makePathEnd(path);
                            }
                        }
                    }
                }
                proc.destroy();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return sSlaveSDCardPath;
        }

        /**
         * 重新监测扩展卡
         */
        public static void setCheckAgain() {
            // Both fields are cleared first; otherwise findSlaveSDCard would return the old result
            // without rescanning.
            sHasCheckedSlaverSDCard = false;
            sSlaveSDCardPath = "";
            findSlaveSDCard();
        }

        /**
         * Appends "/" to the external storage path. Returns "" if storage is checking or that path
         * has no size. If the path already ends with "/", primary stays empty and the first cached
         * volume containing "emulated" with non-zero size is used instead.
         */
        public static String getPrimarySDCard() {
            String __path = Environment.getExternalStorageDirectory().getPath();
            String primary = "";
            if (!__path.endsWith("/")) {
                primary = __path + "/";
                if (isSDCardChecking()) {
                    return "";
                }
                long size = getTotalSizeOfPath(primary);
                if (size == 0L) {
                    return "";
                }
            }

            if (TextUtils.isEmpty(primary)) {
                String[] volumes = sVolumePaths;
                if (volumes != null && volumes.length > 0) {
                    int length = volumes.length;
                    for (int i = 0; i < length; i++) {
                        String volume = makePathEnd(sVolumePaths[i]);
                        if (TextUtils.isEmpty(primary) && volume.contains("emulated")
                                && getTotalSizeOfPath(volume) != 0) {
                            primary = volume;
                        }
                    }
                }
            }

            return primary;
        }

        /**
         * When the df scan found nothing, falls back to the first cached volume that contains
         * neither "emulated" nor "sdcard0", exists, and has non-zero size.
         */
        public static String getSlaveSDCard() {
            String volume = findSlaveSDCard();
            if (TextUtils.isEmpty(volume)) {
                String[] volumes = sVolumePaths;
                if (volumes != null && volumes.length > 0) {
                    int length = volumes.length;
                    for (int i = 0; i < length; i++) {
                        String path = makePathEnd(volumes[i]);
                        if (!path.contains("emulated") && !path.contains("sdcard0")) {
                            File f = new File(path);
                            if (getTotalSizeOfPath(path) != 0 && f.exists()) {
                                return path;
                            }
                        }
                    }
                }
            }
            return volume;
        }

        /**
         * Idempotent: a path already ending in "/" is returned unchanged.
         */
        private static String makePathEnd(String path) {
            if (!path.endsWith("/")) {
                path += "/";
            }
            return path;
        }

        /**
         * An IllegalArgumentException from the state lookup is treated as not checking.
         */
        private static boolean isSDCardChecking() {
            try {
                return Environment.MEDIA_CHECKING.equalsIgnoreCase(Environment.getExternalStorageState());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return false;
            }

        }
    }
}
