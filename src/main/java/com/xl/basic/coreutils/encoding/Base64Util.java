package com.xl.basic.coreutils.encoding;

import android.util.Base64;

public class Base64Util {
    private Base64Util() {
    }

    /**
     * Decodes Base64 text (line breaks allowed) and reads the bytes in the given charset; null
     * for null input, bad Base64 or an unknown charset.
     */
    public static String decodeToString(String base64, String charsetName) {
        if (base64 == null) {
            return null;
        }
        try {
            return new String(Base64.decode(base64, Base64.DEFAULT), charsetName);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Hex text of the bytes; flags as {@link Base16#encodeToString(byte[], int)}.
     */
    public static String encodeToHexString(byte[] data, int flags) {
        return Base16.encodeToString(data, flags);
    }
}
