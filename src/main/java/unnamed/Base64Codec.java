/*
 * Encodes bytes to standard Base64 with '=' padding and decodes it back, with the table and
 * decodeChar as inverse mappings. encode packs each three bytes into a 24-bit value split into
 * four 6-bit indices. decodeTo reverses this for each four-character group, writing to any
 * OutputStream; decode collects that output into a byte array.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64Codec {
    public static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    public static String encode(byte[] a) {
        int aLen = a.length;
        int numFullGroups = aLen / 3;
        int numBytes = aLen - numFullGroups * 3;
        int d = 0;
        StringBuffer str = new StringBuffer(a.length * 3 / 2);
        int i = 0;
        while (i <= aLen - 3) {
            int byte0 = a[i++] & 0xff;
            int byte1 = a[i++] & 0xff;
            int byte2 = a[i++] & 0xff;
            // Example: bytes 77, 97, 110 give c = 0x4D616E and indices 19, 22, 5, 46, i.e. "TWFu".
            int c = (byte0 << 16) | (byte1 << 8) | byte2;
            str.append(ALPHABET[(c >> 18) & 0x3f]);
            str.append(ALPHABET[(c >> 12) & 0x3f]);
            str.append(ALPHABET[(c >> 6) & 0x3f]);
            str.append(ALPHABET[c & 0x3f]);
            d++;
            // A space is added after every 15 groups, but the replaceAll at the return removes all
            // spaces, so the result contains none.
            if (d > 14) {
                d = 0;
                str.append(" ");
            }
        }
        // Leftover bytes are padded: one byte 77 gives indices 19 and 16 plus "==", i.e. "TQ==";
        // two bytes give three characters plus one '='.
        switch (numBytes) {
            case 1:
                int byte0 = (a[i] & 0xff) << 16;
                str.append(ALPHABET[(byte0 >> 18) & 0x3f]);
                str.append(ALPHABET[(byte0 >> 12) & 0x3f]);
                str.append("==");
                break;
            case 2:
                int byte2 = a[i] & 0xff;
                byte0 = a[i + 1] & 0xff;
                int c = (byte2 << 16) | (byte0 << 8);
                str.append(ALPHABET[(c >> 18) & 0x3f]);
                str.append(ALPHABET[(c >> 12) & 0x3f]);
                str.append(ALPHABET[(c >> 6) & 0x3f]);
                str.append("=");
                break;
        }
        return str.toString().replaceAll(" ", "");
    }


    public static int decodeChar(char letter) {
        if ((letter >= 'A') && (letter <= 'Z')) {
            return (letter - 'A');
        } else if ((letter >= 'a') && letter <= 'z') {
            return ((letter - 'a') + 26);
        } else if ((letter >= '0') && (letter <= '9')) {
            return ((letter - '0') + 26 + 26);
        } else if (letter == '+') {
            return 62;
        } else if (letter == '/') {
            return 63;
        } else if (letter == '=') {
            // Padding maps to zero so a final padded group still decodes; decodeTo then stops
            // writing at the padded position.
            return 0;
        } else {
            throw new RuntimeException("unexpected code: " + letter);
        }
    }

    public static byte[] decode(String s) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            decodeTo(s, bos);
        } catch (IOException e) {
            throw new RuntimeException();
        }
        byte[] decodedBytes = bos.toByteArray();
        try {
            bos.close();
        } catch (IOException ex) {
            System.err.println("Error while decoding BASE64: " + ex.toString());
        }
        return decodedBytes;
    }

    public static void decodeTo(String s, OutputStream out) throws IOException {
        int i = 0;
        int len = s.length();
        while (true) {
            // Characters at or below a space are skipped only between groups; after that, four
            // characters must follow or charAt throws StringIndexOutOfBoundsException.
            while ((i < len) && (s.charAt(i) <= ' ')) {
                i++;
            }
            if (i == len) {
                break;
            }
            int tri = (decodeChar(s.charAt(i)) << 18) + (decodeChar(s.charAt(i + 1)) << 12);
            tri += decodeChar(s.charAt(i + 2)) << 6;
            tri += decodeChar(s.charAt(i + 3));
            out.write((tri >> 16) & 255);
            // A '=' in the third position yields one byte and in the fourth yields two, and
            // decoding ends there, ignoring anything after it.
            if (s.charAt(i + 2) == '=') {
                break;
            }
            out.write((tri >> 8) & 255);
            if (s.charAt(i + 3) == '=') {
                break;
            }
            out.write(tri & 255);
            i += 4;
        }
    }
}
