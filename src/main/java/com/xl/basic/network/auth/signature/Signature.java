package com.xl.basic.network.auth.signature;

import android.text.TextUtils;
import android.util.Base64;

import com.xl.basic.coreutils.encoding.Base64Util;
import com.xl.basic.coreutils.misc.UriUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * 签名计算工具。
 * Signature can calculate signatures for the url of http request.
 *
 * example:
 * <pre>
 *  String signedUrl = new Signature("secret").signUrl("url_string");
 * </pre>
 */
public class Signature {

    private static final Random RAND = new SecureRandom();
    private static final String CHARSET_NAME = "UTF-8";
    private final String mSecret;

    public Signature(String encodedKey, String secretKey) {
        if (encodedKey == null) {
            throw new NullPointerException("The secret for signature can not be null.");
        }
        mSecret = decodeSecretKey(encodedKey, secretKey);
    }

    /**
     * 初始化一个 签名工具
     *
     * @param secret 用于签名的签名密钥
     */
    public Signature(String secret) {
        if (secret == null) {
            throw new NullPointerException("The secret for signature can not be null.");
        }
        this.mSecret = secret;
    }

    /**
     * A null source gives an empty secret instead of throwing.
     */
    public Signature(Signature signature) {
        this(null == signature ? "" : signature.mSecret);
    }

    public static long generateTimestamp() {
        return System.currentTimeMillis();
    }

    /**
     * The result lies in 0..1,999,999,999. The remainder is taken before Math.abs, so
     * Integer.MIN_VALUE never reaches abs and the nonce is never negative.
     */
    public static String generateNonce() {
        return String.valueOf(Math.abs(RAND.nextInt() % 2_000_000_000));
    }

    /**
     * Decode encrypted secret key by XOR with the Base64 decoded key.
     * @param encodedKey encoded key
     * @param xorKey     key used for the XOR
     * @return secret key
     */
    public static String decodeSecretKey(String encodedKey, String xorKey) {
        // Each data byte is XORed with the key byte at i mod key length, so a short key repeats;
        // with 4 key bytes, data byte 5 uses key byte 1. An empty key makes the modulo throw
        // ArithmeticException.
        byte[] keyBytes = Base64.decode(xorKey, Base64.DEFAULT);
        byte[] dataBytes = Base64.decode(encodedKey, Base64.DEFAULT);
        for (int i = 0; i < dataBytes.length; i++) {
            dataBytes[i] = (byte) (keyBytes[i % keyBytes.length] ^ dataBytes[i]);
        }
        return new String(dataBytes);
    }

    /**
     * 使用参数和签名密钥计算签名。
     *
     * @param params 参数列表
     * @param secret 签名密钥
     * @return 签名
     * @throws IOException 签名生成错误
     */
    static String calcSignature(List<Parameter> params, String secret)
            throws IOException {
        // Sorts the caller's list in place into Parameter's natural order, and the signature
        // depends on that order.
        Collections.sort(params);
        StringBuilder base = new StringBuilder();
        Iterator<Parameter> iterator = params.iterator();

        while (iterator.hasNext()) {
            Parameter tempP = iterator.next();
            // Pairs are joined with no separator, so a=1 and b=2 give "a=1b=2". The secret is
            // appended last, before MD5 hashing.
            base.append(tempP.name).append("=").append(tempP.value);
        }
        base.append(secret);

        byte[] md;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            md = digest.digest(base.toString().getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            // A missing MD5 provider surfaces as an IOException.
            throw new IOException(e);
        }

        return Base64Util.encodeToHexString(md, 1);
    }

    static String decodeValue(String value) {
        // Values are URL-decoded the same way as query values before they are signed.
        return UriUtil.decodeURIComponent(value, CHARSET_NAME);
    }

    public String signUrl(String url) {
        return signUrl(url, "GET", null);
    }

    /**
     * 对 url 进行签名处理。
     * @param url     普通的 URL
     * @param method  请求方法
     * @param body    body内容（若有body，此时一般为 POST 请求）
     * @return 签名后的 URL
     */
    public String signUrl(String url, String method, String body) {
        // ts is in milliseconds since the epoch.
        long timestamp = generateTimestamp();
        String nonce = generateNonce();
        String sign = "";

        ArrayList<Parameter> pList;
        // For POST and PUT only the body is signed, as one "body" parameter with null treated as
        // empty. Query parameters already in the URL are then not signed.
        if ("POST".equalsIgnoreCase(method) || "PUT".equalsIgnoreCase(method)) {
            // 以 json string 形式传递参数 key = "body"。
            pList = new ArrayList<>(3);
            pList.add(new Parameter("body", null == body ? "" : body));
        } else {
            pList = extractQueryParameters(url);
        }

        // nonce and ts are signed and also appended to the URL, so both must use the same values.
        // sign itself is never part of the signed list.
        pList.add(new Parameter("nonce", nonce));
        pList.add(new Parameter("ts", String.valueOf(timestamp)));
        try {
            // On failure the error is only logged, and the URL is still returned with nonce and
            // ts.
            sign = sign(pList);
        } catch (IOException e) {
            //外面 catch 不到，打印下堆栈
            e.printStackTrace();
        }

        String querys = "nonce=" + nonce
                + "&ts=" + timestamp
                + "&sign=" + sign;
        return UriUtil.appendQueryString(url, querys);
    }

    /**
     * 计算一组参数的签名.
     * <pre>
     * Example:
     * List&lt;Parameter&gt; params = new ArrayList&lt;&gt;();
     *
     * String sig = sign(params);
     * </pre>
     *
     * @param params the parameters of url
     * @return the signature
     * @throws IOException IO or URL Encoding issues
     */
    String sign(List<Parameter> params)
            throws IOException {
        return calcSignature(params, mSecret);
    }

    /**
     * 提取 url 中的查询参数。
     *
     * @param url the URL string
     * @return the query parameters, values decoded
     */
    ArrayList<Parameter> extractQueryParameters(String url) {
        // Parameters with empty names are dropped. A URL without a query yields an empty mutable
        // list, which signUrl then appends to.
        ArrayList<Parameter> pList = new ArrayList<>();
        List<String[]> parts = UriUtil
                .parseUriEncodedQueryParameters(url);
        if (parts != null && !parts.isEmpty()) {
            for (String[] part : parts) {
                String name = part[0];
                String value = part[1];
                if (!TextUtils.isEmpty(name)) {
                    pList.add(new Parameter(name, Signature.decodeValue(value)));
                }
            }
        }
        return pList;
    }


}
