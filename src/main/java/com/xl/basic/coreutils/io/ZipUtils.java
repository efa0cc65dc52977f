/*
 * Copies asset files and zip archive entries to files or streams. Archives are read either
 * sequentially with ZipInputStream or by entry with ZipFile. Both paths write each file entry
 * through saveStreamToFile, which creates parent directories, and both reject entries whose
 * canonical target lies outside the destination folder. Errors are swallowed and reported only as
 * a false return. Streams the methods open themselves are closed before returning, while an
 * OutputStream passed in by the caller is left open.
 */
package com.xl.basic.coreutils.io;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    private ZipUtils() {
    }

    /**
     * 将asset里的文件解压出来
     */
    public static boolean extractAssetsFile(Context context, String assetName, File dest) {
        InputStream is = null;
        try {
            is = context.getAssets().open(assetName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        OutputStream os = null;
        boolean ret = false;
        if (is != null) {
            try {
                if (!dest.getParentFile().exists()) {
                    dest.getParentFile().mkdirs();
                }
                os = new FileOutputStream(dest);
            } catch (FileNotFoundException e) {
            }
            if (os != null) {
                try {
                    ret = copyStream(is, os);
                } catch (IOException e) {
                }
            }
        }
        closeSafely(is);
        closeSafely(os);
        return ret;
    }

    /**
     * 解压asset里的文件
     */
    public static boolean unzipFileInAssets(Context context, String assetName, File dest) {
        InputStream is = null;
        try {
            is = context.getAssets().open(assetName);
        } catch (Exception ignored) {
        }

        boolean ret = false;
        if (is != null) {
            ret = unzipStream(is, dest);
            closeSafely(is);
        }

        return ret;
    }

    /**
     * Reads entries in order and skips directories. It stops with false at the first entry that
     * escapes destFolder (e.g. "../x") or fails to write, so earlier files may already be written.
     * Returns true only if at least one file was written and none failed. The finally block closes
     * the zip stream, and with it the caller's stream, on every exit.
     */
    public static boolean unzipStream(InputStream is, File destFolder) {
        ZipInputStream zis = new ZipInputStream(is);
        boolean ret = false;
        try {
            while (true) {
                ZipEntry ze = zis.getNextEntry();
                if (ze == null) {
                    break;
                }
                if (ze.isDirectory()) {
                    continue;
                }
                File saveFile = new File(destFolder, ze.getName());
                if (!isInsideFolder(destFolder, saveFile)) {
                    return false;
                }
                if (!saveStreamToFile(zis, saveFile)) {
                    return false;
                }
                ret = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            ret = false;
        } finally {
            closeSafely(zis);
        }

        return ret;
    }

    /**
     * The ZipFile is closed before returning. An archive with only directories returns false.
     */
    public static boolean unzipFile(File sourceFile, File destFolder) {
        ZipFile zfile = null;
        try {
            zfile = new ZipFile(sourceFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (zfile == null) {
            return false;
        }

        boolean ret = false;
        // ret holds the last entry's result. An enumeration error ends the loop and returns the
        // result gathered so far.
        Enumeration<? extends ZipEntry> zList = zfile.entries();
        while (zList.hasMoreElements()) {
            ZipEntry ze = null;
            try {
                ze = zList.nextElement();
            } catch (Exception e) {
                break;
            }
            if (ze.isDirectory()) {
                continue;
            }
            File saveFile = new File(destFolder, ze.getName());
            if (!isInsideFolder(destFolder, saveFile)) {
                closeSafely(zfile);
                return false;
            }
            ret = saveZipEntryToFile(zfile, ze, saveFile);
            if (!ret) {
                closeSafely(zfile);
                return false;
            }
        }

        closeSafely(zfile);
        return ret;
    }

    /**
     * Writes to os the first file entry whose name exactly equals contentFileName, meaning the
     * full in-archive path, compared case-sensitively. Returns false when no entry matches; os is
     * left open for the caller.
     */
    public static boolean extractContentInZipFile(File zipFile, String contentFileName, OutputStream os) {
        ZipFile zfile = null;
        try {
            zfile = new ZipFile(zipFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (zfile == null) {
            return false;
        }

        boolean ret = false;
        Enumeration<? extends ZipEntry> zList = zfile.entries();
        while (zList.hasMoreElements()) {
            ZipEntry ze = null;
            try {
                ze = zList.nextElement();
            } catch (Exception e) {
                break;
            }
            if (ze.isDirectory()) {
                continue;
            }
            if (!ze.getName().equals(contentFileName)) {
                continue;
            }
            ret = saveZipEntryToStream(zfile, ze, os);
            break;
        }

        closeSafely(zfile);
        return ret;
    }

    private static boolean saveZipEntryToFile(ZipFile zfile, ZipEntry entry, File targetFile) {
        InputStream is = null;
        try {
            is = zfile.getInputStream(entry);
        } catch (IOException ignored) {
        }

        boolean ret = false;
        if (is != null) {
            ret = saveStreamToFile(is, targetFile);
            closeSafely(is);
        }

        return ret;
    }

    private static boolean saveZipEntryToStream(ZipFile zfile, ZipEntry entry, OutputStream os) {
        InputStream is = null;
        try {
            is = zfile.getInputStream(entry);
        } catch (IOException ignored) {
        } 
        
        boolean ret = false;
        if (is != null) {
            try {
                ret = copyStream(is, os);
            } catch (IOException e) {
            }
            closeSafely(is);
        }
        
        return ret;
    }

    /**
     * FileOutputStream truncates an existing target. Only the output stream is closed here; the
     * input stream belongs to the caller.
     */
    private static boolean saveStreamToFile(InputStream is, File targetFile) {
        boolean ret = false;
        if (is != null) {
            FileOutputStream fos = null;
            try {
                if (!targetFile.getParentFile().exists()) {
                    targetFile.getParentFile().mkdirs();
                }
                fos = new FileOutputStream(targetFile);
            } catch (FileNotFoundException ignored) {
            }
            
            if (fos != null) {
                try {
                    ret = copyStream(is, fos);
                } catch (IOException e) {
                }
            }
            closeSafely(fos);
        }
        return ret;
    }

    /**
     * Appending the separator stops a sibling such as "/data/out2/x" from passing a "/data/out"
     * prefix check. Canonical paths resolve ".." and links, and an IOException counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private static void closeSafely(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Copies in 4096-byte chunks until read returns 0 or -1. Returns true unless an IOException
     * propagates, and closes neither stream.
     */
    private static boolean copyStream(final InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[4096];
        int count = is.read(buffer);
        while (count > 0) {
            os.write(buffer, 0, count);
            count = is.read(buffer);
        }
        return true;
    }
}
