/*
 * Wraps the platform AES cipher in ECB mode with PKCS5 padding, keyed either by the built-in
 * Base64 key or by bytes the caller passes. The String overloads add Base64 encoding and return
 * null on any failure. getKeyBytes(String) turns a text key into exactly 16 bytes. onethingEncrypt
 * picks a fresh random 32-character key on each call, encrypts with AesCBCUtils in CBC mode, and
 * places the key's odd-indexed characters before the ciphertext and its even-indexed characters
 * after it.
 */
package com.dallerel.android.util;

import android.text.TextUtils;
import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import one.library.logger.Logger;

public class AESUtils {

    private static final String AES = "AES";
    //必须是字节长度
    private static final String KEY = "YOUR_BASE64_AES_KEY";
    /**
     * Base64 text; its decoded bytes must be 16, 24 or 32 long, or cipher init throws
     * InvalidKeyException.
     */
    private static final String AES_ALGORITHM = "AES/ECB/PKCS5Padding";

    private static byte[] getKeyBytes() {
        return Base64.decode(KEY, Base64.DEFAULT);
    }

    /**
     * A null or empty key falls back to the built-in key. Otherwise the key's default-charset
     * bytes are cut or padded with '-' to 16 bytes: "abc" becomes "abc" followed by 13 '-' bytes,
     * and a 20-byte key loses its last 4 bytes.
     */
    public static byte[] getKeyBytes(String key) {

        if (TextUtils.isEmpty(key)) {
            return getKeyBytes();
        }

        byte[] keyBytes = key.getBytes();
        byte[] result = new byte[16];
        for (int i = 0; i < result.length; i++) {
            if (i < keyBytes.length) {
                result[i] = keyBytes[i];
            } else {
                result[i] = '-';
            }
        }
        return result;
    }

    public static String randomInitKey() throws NoSuchAlgorithmException {
        byte[] key = new byte[0];
        key = randomInitKey(key);
        // Base64.DEFAULT wraps lines and ends the output with a newline.
        return Base64.encodeToString(key, Base64.DEFAULT);
    }


    private static byte[] randomInitKey(byte[] seed) throws NoSuchAlgorithmException {
        KeyGenerator keyGen = KeyGenerator.getInstance(AES);
        // Asks for 128 bits, so the raw encoded key is 16 bytes long.
        keyGen.init(128, new SecureRandom(seed));
        //秘钥
        SecretKey originalKey = keyGen.generateKey();
        //转换为byte数组
        byte[] raw = originalKey.getEncoded();
        return raw;
    }

    public static byte[] encrypt(byte[] clear) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        // Overloads without a key parameter use the built-in key from getKeyBytes().
        SecretKeySpec skeySpec = new SecretKeySpec(getKeyBytes(), AES);
        Cipher cipher = Cipher.getInstance(AES_ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(clear);
        return encrypted;
    }

    public static byte[] encrypt(byte[] clear, byte[] keyBytes) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, AES);
        Cipher cipher = Cipher.getInstance(AES_ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(clear);
        return encrypted;
    }

    public static byte[] decrypt(byte[] cipher) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(getKeyBytes(), AES);
        Cipher cipher1 = Cipher.getInstance(AES_ALGORITHM);
        cipher1.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] decrypted = cipher1.doFinal(cipher);
        return decrypted;
    }

    public static byte[] decrypt(byte[] cipher, byte[] keyBytes) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, AES);
        Cipher cipher1 = Cipher.getInstance(AES_ALGORITHM);
        cipher1.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] decrypted = cipher1.doFinal(cipher);
        return decrypted;
    }

    public static String encrypt(String clearText) {
        String encryptedText = null;
        if (null != clearText) {
            try {
                // The plaintext bytes use the platform default charset. The result is null for
                // null input or on any exception, and on success it ends with the newline added by
                // Base64.DEFAULT.
                encryptedText = Base64.encodeToString(encrypt(clearText.getBytes(), getKeyBytes()), Base64.DEFAULT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return encryptedText;
    }

    public static String decrypt(String cipherText) {
        String decryptedText = null;
        if (null != cipherText) {
            try {
                byte[] cipherByteArray = Base64.decode(cipherText, Base64.DEFAULT);
                // A wrong key or damaged ciphertext normally fails the padding check, and that
                // exception becomes a null return.
                decryptedText = new String(decrypt(cipherByteArray, getKeyBytes()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return decryptedText;
    }

    /**
     * Output is oddChars(key) + ciphertext + evenChars(key), 16 characters on each side of the
     * ciphertext. For a key starting "a1b2c3…", the prefix starts "123…" and the suffix starts
     * "abc…". The 32 ASCII characters give a 32-byte, AES-256 key. Any exception returns "",
     * whereas encrypt(String) returns null.
     */
    public static String onethingEncrypt(String data) {
        try {
            String key = random32char();
            String resultData = AesCBCUtils.getInstance().encrypt(data, key);
            StringBuilder resultBuilder = new StringBuilder();
            resultBuilder.append(subStrOddNumber(key)).append(resultData).append(subStrEvenNumber(key));
            return resultBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug("AES", "Exception "+e);
            return "";
        }
    }

    /**
     * 随机生成32为字符串
     */
    public static String random32char(){
        // A UUID string with its four hyphens removed is 32 lowercase hexadecimal characters.
        return UUID.randomUUID().toString().replace("-","");
    }

    //截取偶数位字符
    public static String subStrEvenNumber(String str){
        // Null or empty input comes back unchanged; otherwise this keeps indices 0, 2, 4…, so
        // "abcde" gives "ace".
        if(TextUtils.isEmpty(str)){
            return str;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for(int i=0;i<str.length();i+=2){
            char charactor = str.charAt(i);
            stringBuilder.append(charactor);
        }
        return stringBuilder.toString();
    }
    //截取奇数位字符
    public static String subStrOddNumber(String str){
        // Keeps indices 1, 3, 5…, so "abcde" gives "bd" and a one-character string gives "".
        if(TextUtils.isEmpty(str)){
            return str;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for(int i=1;i<str.length();i+=2){
            char charactor = str.charAt(i);
            stringBuilder.append(charactor);
        }
        return stringBuilder.toString();
    }
}
