/*
 * Parses the bundled X.509 public key from Base64 and RSA-encrypts short strings with PKCS#1 v1.5
 * padding, returning Base64. rsaEncrypt first Base64-encodes its input, then encrypts it in chunks
 * and joins the ciphertext blocks.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtil {

    public static String publicKeyBase64 = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCjHfZczWx3pKpUepg9xh70CroHFTlvdz6to6rDl3w0/e1qUZByh/vB7HVD2wQ32bPks/1l2WDvMcmup50qbR145x9FxZJmCeIVNJLH018mLOUcFfH49TjdoVFJIkzjimboNGCCo/mxdiUehuee/3pYeF9mGP0o6SQPq3w/hYmmAgURNZNT";

    public static PublicKey parsePublicKey(String data) throws Exception {
        byte[] byteData = Base64Codec.decode(data);

        X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(byteData);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey publicKey = keyFactory.generatePublic(x509EncodedKeySpec);
        return publicKey;
    }


    public static String rsaEncrypt(String key, PublicKey publicKey) throws Exception {
        // PKCS#1 v1.5 accepts at most the modulus length minus 11 bytes per block, so 117 fits a
        // key of 1024 bits or more.
        int MAX_ENCRYPT_BLOCK = 117;
        byte[] k = Base64Codec.encode(key.getBytes()).getBytes();
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        int inputLen = k.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offSet = 0;
        byte[] cache;
        int i = 0;
        // 对数据分段加密
        while (inputLen - offSet > 0) {
            if (inputLen - offSet > MAX_ENCRYPT_BLOCK) {
                cache = cipher.doFinal(k, offSet, MAX_ENCRYPT_BLOCK);
            } else {
                cache = cipher.doFinal(k, offSet, inputLen - offSet);
            }
            out.write(cache, 0, cache.length);
            i++;
            offSet = i * MAX_ENCRYPT_BLOCK;
        }
        byte[] encryptedData = out.toByteArray();
        out.close();


        return new String(Base64Codec.encode(encryptedData));
    }
}
