/*
 * Checks the AES, Base64 and request-body helpers against the JDK. AesUtil output is decrypted
 * with a plain Cipher, and Base64Codec is compared with java.util.Base64 for lengths 0 to 100.
 * RequestBuilder2's encrypted body is opened with a key pair made in the test and swapped into
 * RsaUtil.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class UnnamedCryptoTest {

    /**
     * Uses the same transformation AesUtil declares and the key's UTF-8 bytes as the AES key, so
     * 16 and 32 character keys give AES-128 and AES-256.
     */
    private static String aesDecrypt(String encrypted, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(AesUtil.TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return new String(cipher.doFinal(Base64Codec.decode(encrypted)), StandardCharsets.UTF_8);
    }

    @Test
    public void aesEncryptsForTheKeyAndRefusesBadKeyLengths() throws Exception {
        String key = "0123456789abcdef0123456789abcdef";
        String text = "{\"amount\":100,\"note\":\"héllo\"}";
        String encrypted = AesUtil.aesEncrypt(text, key);
        assertEquals(text, aesDecrypt(encrypted, key));
        assertEquals(text, aesDecrypt(AesUtil.aesEncrypt(text, key.substring(0, 16)), key.substring(0, 16)));
        // A 5 character key is not a valid AES key length, so aesEncrypt returns null instead of
        // throwing.
        assertNull(AesUtil.aesEncrypt(text, "short"));
    }

    @Test
    public void base64CodecMatchesJavaUtilBase64() {
        // Seed 7 makes the random bytes, and so any failure, repeatable.
        Random random = new Random(7);
        // Lengths 0 to 100 cover every remainder mod 3, so all three padding cases (none, one and
        // two '=') are hit.
        for (int length = 0; length <= 100; length++) {
            byte[] data = new byte[length];
            random.nextBytes(data);
            String expected = Base64.getEncoder().encodeToString(data);
            assertEquals(expected, Base64Codec.encode(data));
            assertArrayEquals(data, Base64Codec.decode(expected));
        }
    }

    @Test
    public void encryptedBodyCarriesTheRsaWrappedKeyAndTheAesParams() throws Exception {
        // The embedded public key is left alone; a key pair made here stands in for it.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        String embedded = RsaUtil.publicKeyBase64;
        // The field is static and shared, so it is restored in finally even when an assertion
        // fails.
        RsaUtil.publicKeyBase64 = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
        try {
            String body = "{\"uid\":42}";
            JsonObject json = JsonParser.parseString(RequestBuilder2.buildEncryptedBody(body)).getAsJsonObject();
            // The body has exactly two members: aos, the RSA-wrapped key, and params, the
            // AES-encrypted body.
            assertEquals(2, json.size());

            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, pair.getPrivate());
            byte[] wrapped = rsa.doFinal(Base64Codec.decode(json.get("aos").getAsString()));
            // The RSA plaintext is itself Base64 text; decoding it gives the AES key as ASCII.
            String key = new String(Base64Codec.decode(new String(wrapped, StandardCharsets.US_ASCII)), StandardCharsets.US_ASCII);
            assertEquals(32, key.length());
            // The key must be 32 lowercase letters, used as they stand as a 256-bit AES key.
            assertEquals(key, key.replaceAll("[^a-z]", ""));
            assertEquals(body, aesDecrypt(json.get("params").getAsString(), key));
        } finally {
            RsaUtil.publicKeyBase64 = embedded;
        }
    }
}
