package com.xl.basic.coreutils.encoding;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Percent-encoding with the rules of JavaScript's encodeURIComponent / encodeURI and their
 * decoders. Unlike form encoding, a space is "%20" and '+' is left alone when decoding.
 */
public class PercentEncoding {
    /** Kept by encode (encodeURIComponent): letters, digits and these marks. */
    private static final String UNRESERVED_MARKS = "-_.!~*'()";
    /** Also kept by encodeURI, and left escaped by decodeURI. */
    private static final String RESERVED = ";/?:@&=+$,#";
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private PercentEncoding() {
    }

    public static String encode(String s, String enc) throws UnsupportedEncodingException {
        return encode(s, charsetOf(enc), "");
    }

    public static String encodeURI(String s) throws UnsupportedEncodingException {
        return encode(s, charsetOf("UTF-8"), RESERVED);
    }

    public static String decode(String s, String enc) throws UnsupportedEncodingException {
        return decode(s, charsetOf(enc), "");
    }

    public static String decodeURI(String s, String enc) throws UnsupportedEncodingException {
        return decode(s, charsetOf(enc), RESERVED);
    }

    private static Charset charsetOf(String enc) throws UnsupportedEncodingException {
        try {
            return Charset.forName(enc);
        } catch (Exception e) {
            throw new UnsupportedEncodingException(enc);
        }
    }

    private static boolean isUnreserved(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                || UNRESERVED_MARKS.indexOf(c) >= 0;
    }

    private static String encode(String s, Charset charset, String keep) {
        if (s == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(s.length());
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (isUnreserved(c) || keep.indexOf(c) >= 0) {
                out.append(c);
                i++;
                continue;
            }
            // A surrogate pair is one character and is encoded as a whole.
            int end = i + Character.charCount(s.codePointAt(i));
            for (byte b : s.substring(i, end).getBytes(charset)) {
                out.append('%').append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
            }
            i = end;
        }
        return out.toString();
    }

    private static int hexValue(char c) {
        return c < 0x80 ? Character.digit(c, 16) : -1;
    }

    /**
     * Runs of "%XX" escapes are turned into bytes and read in the charset; a '%' not followed by
     * two hex digits stays as it is. Escapes of characters in keepEscaped stay escaped.
     */
    private static String decode(String s, Charset charset, String keepEscaped) {
        if (s == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(s.length());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length()
                    && hexValue(s.charAt(i + 1)) >= 0 && hexValue(s.charAt(i + 2)) >= 0) {
                int value = (hexValue(s.charAt(i + 1)) << 4) | hexValue(s.charAt(i + 2));
                if (value < 0x80 && keepEscaped.indexOf((char) value) >= 0) {
                    flush(bytes, charset, out);
                    out.append(s, i, i + 3);
                } else {
                    bytes.write(value);
                }
                i += 3;
                continue;
            }
            flush(bytes, charset, out);
            out.append(c);
            i++;
        }
        flush(bytes, charset, out);
        return out.toString();
    }

    private static void flush(ByteArrayOutputStream bytes, Charset charset, StringBuilder out) {
        if (bytes.size() > 0) {
            out.append(new String(bytes.toByteArray(), charset));
            bytes.reset();
        }
    }
}
