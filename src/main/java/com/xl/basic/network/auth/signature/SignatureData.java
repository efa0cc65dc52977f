/*
 * Holds one request's original URL, the URL actually sent, its method and its body. When a
 * Signature is given, the sent URL is signed once here with the method and body, so its nonce and
 * timestamp stay fixed for the object's life. Equality and hashing use the sent URL, method and
 * body, never the original URL.
 */
package com.xl.basic.network.auth.signature;

import java.util.Objects;

public class SignatureData {

    //origin url
    private final String mOriginUrl;
    private final String mSignedUrl;
    private final String mMethod;
    //request body
    private String mRequestBody;

    public SignatureData(String url, String requestBody, String method, Signature signature) {
        mOriginUrl = url;
        // With a null signature the URL is sent unsigned and equals the original.
        mSignedUrl = signature != null
                ? signature.signUrl(url, method, requestBody)
                : url;
        mRequestBody = requestBody;
        mMethod = method;
    }

    public String getOriginUrl() {
        return mOriginUrl;
    }

    @Override
    public String toString() {
        return mSignedUrl;
    }

    public String getMethod() {
        return mMethod;
    }

    public String getUrl() {
        return mSignedUrl;
    }

    public String getRequestBody() {
        return mRequestBody;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        SignatureData that = (SignatureData) obj;
        // Two objects built from the same input with a signature will usually differ, since each
        // signing draws a fresh nonce and timestamp.
        return Objects.equals(mSignedUrl, that.mSignedUrl)
                && Objects.equals(mMethod, that.mMethod)
                && Objects.equals(mRequestBody, that.mRequestBody);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mSignedUrl, mMethod, mRequestBody);
    }
}
