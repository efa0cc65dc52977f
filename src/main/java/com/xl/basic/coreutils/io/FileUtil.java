package com.xl.basic.coreutils.io;

import android.content.Context;
import android.text.TextUtils;

import com.xl.basic.coreutils.application.XLApplicationBase;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.charset.Charset;

/**
 * File helpers; failures give null or false instead of exceptions. Writers create missing parent
 * folders.
 */
public class FileUtil {
    private static final int BUFFER_SIZE = 16 * 1024;

    private FileUtil() {
    }

    public static void closeSafely(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static boolean isFileExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * Same file after making both absolute and dropping "." / ".." parts and trailing separators.
     */
    public static boolean isPathEqual(String pathA, String pathB) {
        if (pathA == null || pathB == null) {
            return pathA == null && pathB == null;
        }
        return normalize(pathA).equals(normalize(pathB));
    }

    private static String normalize(String path) {
        return new File(path).getAbsoluteFile().toPath().normalize().toString();
    }

    public static String getFileName(File file) {
        return file == null ? null : file.getName();
    }

    /**
     * The extension of the last path segment ("" when there is none), with its dot when withDot is
     * set: ("a/b.tar.gz", true) gives ".gz", ("b.png", false) "png". A URL's query or fragment is
     * not part of it.
     */
    public static String getFileExt(String path, boolean withDot) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        int cut = path.length();
        int query = path.indexOf('?');
        if (query >= 0) {
            cut = query;
        }
        int fragment = path.indexOf('#');
        if (fragment >= 0 && fragment < cut) {
            cut = fragment;
        }
        String name = path.substring(0, cut);
        name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot == name.length() - 1) {
            return "";
        }
        return name.substring(withDot ? dot : dot + 1);
    }

    /**
     * Deletes a file, or a folder with everything in it; true when nothing is left at the path.
     */
    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return deleteRecursively(new File(path));
    }

    private static boolean deleteRecursively(File file) {
        if (!file.exists()) {
            return true;
        }
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete() || !file.exists();
    }

    public static boolean copyFile(File source, File target) {
        if (source == null || target == null || !source.isFile()) {
            return false;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(source);
            return saveInputStreamToFile(in, target.getAbsolutePath());
        } catch (IOException e) {
            return false;
        } finally {
            closeSafely(in);
        }
    }

    /**
     * Copies the stream into the file (replacing it); the stream is read to its end but not
     * closed. A failed copy leaves no partial file.
     */
    public static boolean saveInputStreamToFile(InputStream in, String filePath) {
        if (in == null || TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        makeParentDirs(file);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            byte[] buffer = new byte[BUFFER_SIZE];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            closeSafely(out);
            out = null;
            file.delete();
            return false;
        } finally {
            closeSafely(out);
        }
    }

    /**
     * Null when the file is missing or unreadable or the charset unknown.
     */
    public static String readFileAsText(File file, String charsetName) {
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return readText(in, charsetName);
        } catch (Exception e) {
            return null;
        } finally {
            closeSafely(in);
        }
    }

    /**
     * A UTF-8 text file bundled in the app's assets; null when it is missing or there is no
     * application context.
     */
    public static String readFileFromAssets(String fileName) {
        Context context = XLApplicationBase.getContext();
        if (context == null || TextUtils.isEmpty(fileName)) {
            return null;
        }
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            return readText(in, "UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            closeSafely(in);
        }
    }

    private static String readText(InputStream in, String charsetName) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[BUFFER_SIZE];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), Charset.forName(charsetName));
    }

    /**
     * Writes the text in UTF-8, appending or replacing.
     */
    public static boolean writeTextToFile(String filePath, String text, boolean append) {
        if (TextUtils.isEmpty(filePath) || text == null) {
            return false;
        }
        File file = new File(filePath);
        makeParentDirs(file);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file, append);
            out.write(text.getBytes(Charset.forName("UTF-8")));
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeSafely(out);
        }
    }

    /**
     * Replaces the file with the text in UTF-8.
     */
    public static boolean writeFile(String filePath, String text) {
        return writeTextToFile(filePath, text, false);
    }

    /**
     * Stores the object with Java serialization; read it back with {@link #readFile(File, Class)}.
     */
    public static boolean writeFile(File file, Serializable object, boolean append) {
        if (file == null || object == null) {
            return false;
        }
        makeParentDirs(file);
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(file, append));
            out.writeObject(object);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeSafely(out);
        }
    }

    /**
     * The object stored by {@link #writeFile(File, Serializable, boolean)}; null when the file is
     * missing, unreadable or holds another type.
     */
    public static <T> T readFile(File file, Class<T> clazz) {
        if (file == null || !file.isFile() || clazz == null) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            Object object = in.readObject();
            return clazz.isInstance(object) ? clazz.cast(object) : null;
        } catch (Exception e) {
            return null;
        } finally {
            closeSafely(in);
        }
    }

    private static void makeParentDirs(File file) {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }
}
