/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding. The IV is taken from the
 * bytes of sIvParameter, and the ciphertext side is Base64 text. The key is the caller's string
 * bytes, so it must be 16, 24 or 32 bytes long. A lazily created singleton holds a random
 * 32-character key that only the test methods use. encrypt throws on failure, while decrypt turns
 * every failure into null.
 */
package com.dallerel.android.util;

import com.dallerel.android.util.base64.BASE64Decoder;
import com.dallerel.android.util.base64.BASE64Encoder;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import one.library.logger.Logger;

public class AesCBCUtils {
    private static String sKey = "1234567890123456";
    private static String sIvParameter = "intunecomeongogo";

    //IV必须是16个字节
    private static final byte[] IV = {'i', 'n', 't', 'u', 'n', 'e', 'c', 'o', 'm', 'e', 'o', 'n', 'g', 'o', 'g', 'o'};

    private static String sEncodingFormat = "utf-8";

    private static AesCBCUtils instance = null;

    public static String TAG = "AesCBCUtils";

    private AesCBCUtils() {

    }

    public static AesCBCUtils getInstance() {
        if (instance == null) {
            instance = new AesCBCUtils();
        }
        return instance;
    }

    /**
     * Created once per instance; because getInstance() reuses one instance, testencrypt and
     * testdecrypt share this key and undo each other.
     */
    public String key = AESUtils.random32char();

    public String encrypt(String data,String dynamicKey) throws Exception {
        return encrypt(data, sEncodingFormat, dynamicKey, sIvParameter);
    }

    public String encrypt(String sSrc, String encodingFormat, String sKey, String ivParameter) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Encryption takes the default-charset bytes of the key and decryption takes its ASCII
        // bytes; for hex keys from random32char the two are the same.
        byte[] raw = sKey.getBytes();
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        // The IV must come out to exactly 16 bytes, or cipher init throws.
        IvParameterSpec iv = new IvParameterSpec(ivParameter.getBytes());//使用CBC模式，需要一个向量iv，可增加加密算法的强度
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

        byte[] encrypted = cipher.doFinal(sSrc.getBytes(encodingFormat));
        String s = new BASE64Encoder().encode(encrypted);
        return s;
    }


    public String decrypt(String sSrc, String dynamicKey) throws Exception {
        return decrypt(sSrc, sEncodingFormat, dynamicKey, sIvParameter);
    }

    // 解密

    public String decrypt(String sSrc, String encodeFormat, String sKey, String ivParameter) throws Exception {
        // Both catches return null, so a bad key, IV, Base64 input or padding yields null, and no
        // Exception leaves this method despite its throws clause.
        try {
            byte[] raw = sKey.getBytes("ASCII");
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec iv = new IvParameterSpec(ivParameter.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            byte[] encrypted1 = new BASE64Decoder().decodeBuffer(sSrc);//先用base64解密
            try {
                byte[] original = cipher.doFinal(encrypted1);
                String originalString = new String(original, encodeFormat);
                return originalString;
            } catch (Exception e) {
                return null;
            }
        } catch (Exception ex) {
            return null;
        }
    }

    public String testencrypt(String test) {
        String encryptStr = "";
        try {
            encryptStr = AesCBCUtils.getInstance().encrypt(test, key);
        } catch (Exception e) {
            // On failure the exception is logged and "" is returned; the result is logged in every
            // case.
            Logger.debug(TAG, "testencrypt Exception" + e);
        }
        Logger.debug(TAG, "testencrypt  encryptStr = " + encryptStr);
        return encryptStr;
    }

    public String testdecrypt(String encrypt) {
        String decryptStr = "";
        try {
            decryptStr = AesCBCUtils.getInstance().decrypt(encrypt, key);
        } catch (Exception e) {
            Logger.debug(TAG, "testdecrypt Exception" + e);
        }
        Logger.debug(TAG, "testdecrypt decryptStr = " + decryptStr);
        return decryptStr;
    }
}
