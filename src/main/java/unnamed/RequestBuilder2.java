/*
 * Builds a hybrid-encrypted JSON request body: a fresh random AES key encrypts the body, and RSA
 * with the bundled public key encrypts that key.
 */
package unnamed;

import com.google.gson.Gson;

import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class RequestBuilder2 {

    public static String randomKey() {
        SecureRandom random = new SecureRandom();
        String chars = "";
        // 32 letters from 'a' to 'z' encode to 32 UTF-8 bytes, the AES-256 key length, so the
        // length check in aesEncrypt always passes.
        for (int i = 0; i < 32; i++) {
            int flag = random.nextInt(26) + 97;
            chars = chars + (char) flag;
        }
        return chars;
    }



    public static String buildEncryptedBody(String body) throws Exception {
        String key = randomKey();
        String params = AesUtil.aesEncrypt(body, key);

        PublicKey key2 = RsaUtil.parsePublicKey(RsaUtil.publicKeyBase64);
        String aos = RsaUtil.rsaEncrypt(key, key2);

        Map<String, Object> map = new HashMap<>();
        map.put("aos", aos);
        map.put("params", params);

        String mapJson = new Gson().toJson(map);

        return mapJson;
    }
}
