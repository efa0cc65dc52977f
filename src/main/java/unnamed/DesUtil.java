/*
 * Decrypts hex-encoded DES/CBC/PKCS5 ciphertext into a string, using a caller key and the fixed
 * eight-character IV; getDefaultSecret applies it to a built-in value with the class key.
 */
package unnamed;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesUtil {
    private final static String secretKey = "DES_KEY_PLACEHOLDER";
    private final static String initVector = "12345678";

    /**
     * Returns null for null input and returns the input unchanged on any exception, including a
     * key shorter than eight bytes or malformed hex.
     */
    public static String decryptDes(String key, String encrypted) {
        if (encrypted == null) {
            return null;
        }
        try {
            // 设置key
            DESKeySpec desKeySpec = new DESKeySpec(key.getBytes());
            SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(desKeySpec);
            // 设置向量，后面来CBC模式解密用的
            IvParameterSpec iv = new IvParameterSpec(initVector.getBytes());
            // 获得Cipher密码器对象
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // 设置为解密模式
            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
            // 执行解密操作
            return new String(cipher.doFinal(hexToBytes(encrypted.getBytes())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encrypted;
    }

    /**
     * Each pair of hex characters becomes one byte, e.g. "0aff" gives {10, -1}; an odd length
     * throws IllegalArgumentException.
     */
    public static byte[] hexToBytes(byte[] hex) {
        if ((hex.length % 2) != 0) {
            throw new IllegalArgumentException();
        }
        byte[] b = new byte[hex.length / 2];
        for (int i = 0; i < hex.length; i += 2) {
            String item = new String(hex, i, 2);
            b[i / 2] = (byte) Integer.parseInt(item, 16);
        }
        return b;
    }

    public static String getDefaultSecret() {
        return decryptDes(secretKey, "3pHoV6cMT2k0UNJd8i/dUcbJmUEHZIQ");
    }
}
