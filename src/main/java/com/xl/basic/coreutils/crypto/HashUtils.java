/*
 * MD5 helpers that hash strings, byte arrays, streams or files and return either the raw digest
 * bytes or Base16.encodeToString text. The string and File overloads feed into the byte-array and
 * InputStream digests. A failure inside those digests comes back as an empty array, which md5
 * turns into "". Null input is not treated as an error; it is hashed as zero bytes.
 */
package com.xl.basic.coreutils.crypto;

import com.xl.basic.coreutils.encoding.Base16;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {
    private static final int BUFFER_SIZE_16K = 16 * 1024;

    private HashUtils() {

    }

    /**
     * Uses String.getBytes() with the platform default charset. The enc overload names the charset
     * explicitly and throws for an unknown name.
     */
    public static String md5(String string) {
        return md5(string == null ? null : string.getBytes());
    }

    public static String md5(String string, String enc) throws UnsupportedEncodingException {
        return md5(string == null ? null : string.getBytes(enc));
    }

    public static String md5(byte[] bytes) {
        byte[] encryptedData = computeMd5Hash(bytes);
        if (encryptedData == null || encryptedData.length == 0) {
            return "";
        }
        return Base16.encodeToString(encryptedData, 1);
    }

    public static String md5(File file) {
        byte[] encryptedData = computeMd5Hash(file);
        if (encryptedData == null || encryptedData.length == 0) {
            return "";
        }
        return Base16.encodeToString(encryptedData, 1);
    }

    public static byte[] computeMd5Hash(InputStream is) {
        final byte[] hash;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[BUFFER_SIZE_16K];
            if (is != null) {
                int numBytes = 0;

                // Reads 16 KB at a time until read returns -1 or 0. A null stream skips the loop
                // and yields the digest of empty input.
                while ((numBytes = is.read(buffer)) > 0) {
                    digest.update(buffer, 0, numBytes);
                }
            }
            hash = digest.digest();
        } catch (NoSuchAlgorithmException e) {

            return new byte[0];
        } catch (IOException e) {
            return new byte[0];
        }

        return hash;
    }

    public static byte[] computeMd5Hash(byte[] byteArray) {
        final byte[] hash;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            if (byteArray != null) {
                digest.update(byteArray);
            }
            hash = digest.digest();
        } catch (NoSuchAlgorithmException e) {
            return new byte[0];
        }
        return hash;
    }

    /**
     * A null file or one that cannot be opened leaves is null, so the result is the MD5 of empty
     * input rather than an empty array. md5(File) therefore returns that digest's text, not "".
     */
    public static byte[] computeMd5Hash(File file) {

        FileInputStream is = null;
        final byte[] hash;
        if (file != null) {
            try {
                is = new FileInputStream(file);
            } catch (FileNotFoundException e) {
            }
        }
        hash = computeMd5Hash(is);
        if (is != null) {
            try {
                // The stream is closed only after hashing finishes; a failure while closing is
                // ignored.
                is.close();
            } catch (IOException e) {
            }
        }

        return hash;
    }
}
