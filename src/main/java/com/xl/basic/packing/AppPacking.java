package com.xl.basic.packing;

import android.content.Context;
import android.text.TextUtils;

import com.xl.basic.coreutils.application.XLApplicationBase;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Packing values (channel, invite code, ...) stamped into an APK after it was built: they live as
 * JSON in the comment of the APK's ZIP end record, behind the marker "XLPACK:". The app reads them
 * from its own installed APK; the share feature stamps them into a copy it hands on.
 */
public class AppPacking {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final byte[] MARKER = "XLPACK:".getBytes(UTF_8);
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;
    private static final int MAX_COMMENT_SIZE = 0xffff;

    private static Map<String, String> sOwnValues;
    /** The APK file state sOwnValues was read from: path, length and time. */
    private static String sOwnValuesSource;

    private AppPacking() {
    }

    /**
     * The value stamped into this app's own APK, or defaultValue when there is none (or it is
     * empty, or the APK cannot be read).
     */
    public static String getPackingParameterValue(String key, String defaultValue) {
        String value = getOwnValues().get(key);
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }

    /**
     * Read once per state of the APK file, so the lookups done for every request cost no file
     * access.
     */
    private static synchronized Map<String, String> getOwnValues() {
        Context context = XLApplicationBase.getContext();
        String apkPath = context == null ? null : context.getApplicationInfo().sourceDir;
        File apk = TextUtils.isEmpty(apkPath) ? null : new File(apkPath);
        String source = apk == null ? "" : apkPath + ':' + apk.length() + ':' + apk.lastModified();
        if (sOwnValues == null || !source.equals(sOwnValuesSource)) {
            Map<String, String> values = new HashMap<>();
            if (apk != null && apk.isFile()) {
                try {
                    values = readValues(apk);
                } catch (IOException ignored) {
                    // Unreadable: no values, so every lookup gives its default.
                }
            }
            sOwnValues = values;
            sOwnValuesSource = source;
        }
        return sOwnValues;
    }

    /**
     * Values stamped into the given APK; empty when it has none.
     */
    private static Map<String, String> readValues(File apk) throws IOException {
        RandomAccessFile file = new RandomAccessFile(apk, "r");
        try {
            return readValues(file, findEndRecord(file));
        } finally {
            file.close();
        }
    }

    /**
     * An editor for the values stamped into the APK file; apply() writes them.
     */
    public static ApkPackingEditor createApkPackingEditor(File apk) {
        return new ApkPackingEditor(apk);
    }

    public static class ApkPackingEditor {
        private final File mApk;
        private final Map<String, String> mChanges = new HashMap<>();

        ApkPackingEditor(File apk) {
            mApk = apk;
        }

        /**
         * A null value removes the key.
         */
        public ApkPackingEditor putValue(String key, String value) {
            mChanges.put(key, value);
            return this;
        }

        /**
         * Merges the changes into the values already in the APK and rewrites its ZIP comment;
         * false when the file is no ZIP or cannot be written.
         */
        public boolean apply() {
            try {
                RandomAccessFile file = new RandomAccessFile(mApk, "rw");
                try {
                    long eocd = findEndRecord(file);
                    Map<String, String> values = readValues(file, eocd);
                    for (Map.Entry<String, String> change : mChanges.entrySet()) {
                        if (change.getValue() == null) {
                            values.remove(change.getKey());
                        } else {
                            values.put(change.getKey(), change.getValue());
                        }
                    }
                    byte[] json = new JSONObject(values).toString().getBytes(UTF_8);
                    byte[] newComment = Arrays.copyOf(MARKER, MARKER.length + json.length);
                    System.arraycopy(json, 0, newComment, MARKER.length, json.length);
                    if (newComment.length > MAX_COMMENT_SIZE) {
                        return false;
                    }
                    file.seek(eocd + EOCD_MIN_SIZE - 2);
                    file.write(newComment.length & 0xff);
                    file.write((newComment.length >> 8) & 0xff);
                    file.write(newComment);
                    file.setLength(eocd + EOCD_MIN_SIZE + newComment.length);
                    return true;
                } finally {
                    file.close();
                }
            } catch (IOException e) {
                return false;
            }
        }
    }

    /**
     * Values stamped into the ZIP comment that follows the end record at eocd.
     */
    private static Map<String, String> readValues(RandomAccessFile file, long eocd) throws IOException {
        byte[] comment = new byte[readCommentLength(file, eocd)];
        file.seek(eocd + EOCD_MIN_SIZE);
        file.readFully(comment);
        return parseComment(comment);
    }

    private static Map<String, String> parseComment(byte[] comment) {
        Map<String, String> values = new HashMap<>();
        if (comment.length < MARKER.length
                || !Arrays.equals(Arrays.copyOf(comment, MARKER.length), MARKER)) {
            return values;
        }
        try {
            JSONObject json = new JSONObject(new String(comment, MARKER.length,
                    comment.length - MARKER.length, UTF_8));
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                values.put(key, json.optString(key));
            }
        } catch (Exception ignored) {
            // A foreign or damaged comment holds no values.
        }
        return values;
    }

    private static int readCommentLength(RandomAccessFile file, long eocd) throws IOException {
        file.seek(eocd + EOCD_MIN_SIZE - 2);
        return file.read() | (file.read() << 8);
    }

    /**
     * Offset of the ZIP end-of-central-directory record: the last signature whose comment length
     * reaches exactly to the end of the file.
     */
    private static long findEndRecord(RandomAccessFile file) throws IOException {
        long fileLength = file.length();
        if (fileLength < EOCD_MIN_SIZE) {
            throw new IOException("not a zip file");
        }
        long start = Math.max(0, fileLength - EOCD_MIN_SIZE - MAX_COMMENT_SIZE);
        for (long pos = fileLength - EOCD_MIN_SIZE; pos >= start; pos--) {
            file.seek(pos);
            int signature = file.read() | (file.read() << 8) | (file.read() << 16) | (file.read() << 24);
            if (signature == EOCD_SIGNATURE && pos + EOCD_MIN_SIZE + readCommentLength(file, pos) == fileLength) {
                return pos;
            }
        }
        throw new IOException("no zip end record");
    }
}
