package com.dallerel.android.util.base64;

import android.util.Base64;

import java.io.IOException;

/**
 * Decodes standard Base64; line breaks in the input are ignored.
 */
public class BASE64Decoder {

    /**
     * @throws IOException when the text is not valid Base64
     */
    public byte[] decodeBuffer(String text) throws IOException {
        try {
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            // Android's decoder reports bad input with IllegalArgumentException. It becomes the
            // IOException callers catch.
            throw new IOException(e);
        }
    }
}
