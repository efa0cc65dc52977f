package com.dallerel.android.util.base64;

import android.util.Base64;

/**
 * Standard Base64 (RFC 4648 alphabet, with padding, no line breaks).
 */
public class BASE64Encoder {

    public String encode(byte[] data) {
        // With NO_WRAP there are no line breaks; DEFAULT would break the line every 76 characters.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
