/*
 * Signs a request URL together with its method and body, and wraps the result in SignatureData.
 * Every entry point picks the Signature the same way: the current auth client's signature if it
 * returns one, otherwise a shared one built from the default client settings' product secret. The
 * static createSignatureUrl helpers construct a builder and call build. build signs the URL
 * through signRequestUrl and pairs it with the unchanged body and method.
 */
package com.xl.basic.network.thunderserver.signature;

import com.xl.basic.network.PackageOptions;
import com.xl.basic.network.auth.signature.Signature;
import com.xl.basic.network.auth.signature.SignatureData;
import com.xl.basic.network.thunderserver.ClientFactory;

public class SignatureUrlBuilder {

    /**
     * Built once when the class loads, and used only when the current auth client's getSignature
     * returns null.
     */
    private static Signature sDefaultSignature =
            new Signature(PackageOptions.defaultClientSettings().getProductSignatureSecret());

    private final Signature mSignature;
    private final String mMethod;
    private final String mRequestUrl;
    private String mRequestBody;

    public SignatureUrlBuilder(String requestUrl) {
        // A GET with a null body.
        this(requestUrl, null, "GET", getCurrentOrDefaultSignature());
    }

    public SignatureUrlBuilder(String requestUrl, String requestBody, String method) {
        this(requestUrl, requestBody, method, getCurrentOrDefaultSignature());
    }

    public static SignatureData createSignatureUrl(String requestUrl) {
        return createSignatureUrl(requestUrl, null, "GET");
    }

    public static SignatureData createSignatureUrl(String requestUrl, String requestBody,
                                                   String method) {
        return new SignatureUrlBuilder(requestUrl, requestBody, method,
                getCurrentOrDefaultSignature()).build();
    }

    public static SignatureData createSignatureUrl(String requestUrl, String requestBody,
                                                   String method, Signature signature) {
        // A null signature gets the same current-or-default choice that the other overloads make.
        if (signature == null) {
            signature = getCurrentOrDefaultSignature();
        }
        return new SignatureUrlBuilder(requestUrl, requestBody, method, signature).build();
    }

    private static Signature getCurrentOrDefaultSignature() {
        Signature signature = ClientFactory.currentAuthClient().getSignature();
        if (signature != null) {
            return signature;
        }
        return sDefaultSignature;
    }

    private SignatureUrlBuilder(String requestUrl, String requestBody, String method,
                                Signature signature) {
        this.mSignature = signature;
        this.mMethod = method;
        this.mRequestUrl = requestUrl;
        this.mRequestBody = requestBody;
    }

    public String getRequestBody() {
        return mRequestBody;
    }

    public String getSignatureRequestUrl() {
        return signRequestUrl();
    }

    public SignatureData build() {
        return new SignatureData(getSignatureRequestUrl(), mRequestBody, mMethod, null);
    }


    /**
     * Signs on every call. getSignatureRequestUrl and build therefore each compute a fresh
     * signature from the same URL, method and body.
     */
    public String signRequestUrl() {
        return mSignature.signUrl(mRequestUrl, mMethod, mRequestBody);
    }
}
