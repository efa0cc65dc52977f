/*
 * Encrypts and decrypts strings with AES in CBC mode under one app-wide key, exchanging them as
 * Base64 text. Each ciphertext is a fresh random 16-byte IV followed by the cipher output, so the
 * same plaintext encrypts differently each time. The shared base class does the IV handling and
 * the Base64 framing, while subclasses pick the cipher transformation and the key. The static
 * encrypt and decrypt shortcuts use the V1 variant, which also wraps its output in double quotes.
 */
package com.xl.basic.network.thunderserver.crypto;

import android.text.TextUtils;
import android.util.Base64;

import com.xl.basic.appcustom.base.AppCustomBase;
import com.xl.basic.network.auth.signature.Signature;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class XLSeverAESUtil {

    /**
     * Cached result of decoding the configured key; it is filled on first use and reused
     * afterwards.
     */
    private static String sDefaultSecretKey;

    public static String encrypt(String content) throws Exception {
        return v1().encrypt(content);
    }

    public static String decrypt(String dataStr) throws Exception {
        return v1().decrypt(dataStr);
    }

    public static Crypto v1() {
        return CryptoV1.sImpl;
    }

    public static Crypto v2() {
        return CryptoV2.sImpl;
    }

    private static byte[] getDefaultAesSecretKey() {
        if (TextUtils.isEmpty(sDefaultSecretKey)) {
            sDefaultSecretKey =  Signature.decodeSecretKey(
                    AppCustomBase.getAppCustomOptions().getProductServerAesKey(),
                    AppCustomBase.getAppCustomOptions().getProductSignatureKey2());
        }
        // The UTF-8 bytes of the decoded key string are the raw AES key, so cipher.init rejects
        // the key unless that byte length is 16, 24 or 32.
        return sDefaultSecretKey.getBytes(StandardCharsets.UTF_8);
    }

    public interface Crypto {
        String encrypt(String string) throws Exception;
        String encrypt(byte[] buf) throws Exception;
        String decrypt(String base64Content) throws Exception;
        String decrypt(byte[] baseBytes) throws Exception;
    }

    abstract static class BaseCrypto implements Crypto {

        /**
         * One SecureRandom, shared by both variants, supplies every IV.
         */
        static Random sRandom = new SecureRandom();

        @Override
        public final String encrypt(String string) throws Exception {
            return encrypt(string.getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public String encrypt(byte[] buf) throws Exception {
            // A fresh IV is made for each call and written first, so decrypt can read it back from
            // the first 16 bytes.
            byte[] ivBytes = new byte[HEADER_IV_SIZE];
            sRandom.nextBytes(ivBytes);
            ByteArrayOutputStream resStream = new ByteArrayOutputStream(ivBytes.length + buf.length);
            resStream.write(ivBytes);

            IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
            SecretKeySpec keySpec = getSecretKeySpec();
            Cipher cipher = getCipherInstance();
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);


            // Example: 5 plaintext bytes pad to one 16-byte block, so 16 IV bytes plus 16 cipher
            // bytes give 32 bytes, which Base64 turns into 44 characters.
            byte[] encryptedBytes = cipher.doFinal(buf);
            resStream.write(encryptedBytes);

            return Base64.encodeToString(resStream.toByteArray(), Base64.NO_WRAP);
        }

        @Override
        public final String decrypt(String dataStr) throws Exception {
            return this.decrypt(dataStr.getBytes());
        }

        @Override
        public String decrypt(byte[] dataBuf) throws Exception {
            // Reverses encrypt: it Base64-decodes, takes the first HEADER_IV_SIZE bytes as the IV
            // and deciphers only the rest. Input that decodes to fewer than 16 bytes makes
            // IvParameterSpec throw IllegalArgumentException.
            byte[] finalDataBuf = Base64.decode(dataBuf, Base64.NO_WRAP);
            IvParameterSpec ivSpec = new IvParameterSpec(finalDataBuf, 0, HEADER_IV_SIZE);
            SecretKeySpec keySpec = getSecretKeySpec();
            Cipher cipher = getCipherInstance();
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            byte[] finBuf = cipher.doFinal(finalDataBuf, HEADER_IV_SIZE, finalDataBuf.length - HEADER_IV_SIZE);
            return new String(finBuf);
        }

        protected abstract Cipher getCipherInstance() throws NoSuchAlgorithmException, NoSuchPaddingException;

        protected abstract SecretKeySpec getSecretKeySpec();

        /**
         * This matches the AES block size, which CBC requires as the IV length.
         */
        final int HEADER_IV_SIZE = 16;

    }

    public static class CryptoV1 extends BaseCrypto {

        static CryptoV1 sImpl = new CryptoV1();

        @Override
        protected Cipher getCipherInstance() throws NoSuchAlgorithmException, NoSuchPaddingException {
            // Fixes the padding name for V1; a new Cipher is built on each call rather than
            // shared.
            return Cipher.getInstance("AES/CBC/PKCS5Padding");
        }

        @Override
        protected SecretKeySpec getSecretKeySpec() {
            return new SecretKeySpec(getDefaultAesSecretKey(), "AES");
        }

        /**
         * Uses the same framing as the base encrypt, but the Base64 text is then wrapped in double
         * quotes.
         */
        @Override
        public String encrypt(byte[] buf) throws Exception {
            byte[] ivBytes = new byte[HEADER_IV_SIZE];
            sRandom.nextBytes(ivBytes);

            ByteArrayOutputStream resStream = new ByteArrayOutputStream(ivBytes.length + buf.length);
            resStream.write(ivBytes);

            IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
            SecretKeySpec keySpec = getSecretKeySpec();
            Cipher cipher = getCipherInstance();
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);

            byte[] encryptedBytes = cipher.doFinal(buf);

            resStream.write(encryptedBytes);

            // The result is wrapped in double quotes
            String encryptedContent = Base64.encodeToString(resStream.toByteArray(), Base64.NO_WRAP);
            // Base64 output never contains a quote character, so both checks pass and the
            // 44-character example becomes 46 characters.
            if (!encryptedContent.endsWith("\"")) {
                encryptedContent += '"';
            }
            if (!encryptedContent.startsWith("\"")) {
                encryptedContent = '"' + encryptedContent;
            }
            return encryptedContent;
        }
    }

    /**
     * Differs from V1 only in the padding name it requests and in returning unquoted Base64 from
     * encrypt.
     */
    public static class CryptoV2 extends BaseCrypto {

        static CryptoV2 sImpl = new CryptoV2();

        @Override
        protected Cipher getCipherInstance() throws NoSuchAlgorithmException, NoSuchPaddingException {
            return Cipher.getInstance("AES/CBC/PKCS7Padding");
        }

        @Override
        protected SecretKeySpec getSecretKeySpec() {
            return new SecretKeySpec(getDefaultAesSecretKey(), "AES");
        }

    }

}
