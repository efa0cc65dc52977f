/*
 * Encrypts a string with AES in ECB mode, using the password's UTF-8 bytes directly as the key,
 * and returns the result as Base64 text from Base64Codec.
 */
package unnamed;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {


    public static String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /**
     * AES加密
     *
     * @param content    需要被加密的内容
     * @param passWord   密码
     */
    public static String aesEncrypt(String content, String passWord) throws Exception {
        // 如果长度是不是16/24/32的话，不能加密
        int len = passWord.length();
        // The length is counted in chars, which match bytes only for ASCII passwords; a wrong
        // length returns null instead of throwing.
        if (len != 16 && len != 24 && len != 32) {
            System.out.println("长度必须为16/24/32");
            return null;
        }
        //创建密匙
        SecretKeySpec key = new SecretKeySpec(passWord.getBytes("utf-8"), "AES");

        //根据指定算法“AES”创建密匙器实例
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);

        //使用key中的规则初始化这个实例
        //对于加密操作，我们使用ENCRYPT_MODE选项
        cipher.init(Cipher.ENCRYPT_MODE,key);

        //要加密的数据
        byte[] byte_encode = cipher.doFinal(content.getBytes("utf-8"));

        return Base64Codec.encode(byte_encode);
    }


}
