package com.xl.basic.coreutils.encoding;

/**
 * Hex (base 16) text of bytes.
 */
public class Base16 {
    private static final char[] UPPER = "0123456789ABCDEF".toCharArray();
    private static final char[] LOWER = "0123456789abcdef".toCharArray();

    private Base16() {
    }

    /**
     * Two hex digits per byte; flags 1 gives lower case, 0 upper case. Null gives "".
     */
    public static String encodeToString(byte[] data, int flags) {
        if (data == null) {
            return "";
        }
        char[] digits = (flags & 1) != 0 ? LOWER : UPPER;
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            out[i * 2] = digits[(data[i] >> 4) & 0x0f];
            out[i * 2 + 1] = digits[data[i] & 0x0f];
        }
        return new String(out);
    }
}
