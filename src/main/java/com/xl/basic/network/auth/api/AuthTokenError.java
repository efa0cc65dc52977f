/*
 * Exception that carries the URL, token and code of a failed token check, plus a flag, true by
 * default, saying whether the token should be deprecated and refreshed. The four constructors
 * mirror Exception's, and the extra fields are set afterwards through setters.
 */
package com.xl.basic.network.auth.api;

/**
 *
 * 底层检测到 auth 令牌错误时返回,
 * 表示当前令牌已失效需要重新获取.
 */
public class AuthTokenError extends Exception {
    private String mUrl;
    private String mToken;
    /**
     * Stays 0 until setCode is called.
     */
    private int mCode;
    private boolean mNeedDeprecateAndRefreshToken = true;

    public AuthTokenError() {
        super();
    }

    public AuthTokenError(String message) {
        super(message);
    }

    public AuthTokenError(String message, Throwable cause) {
        super(message, cause);
    }

    public AuthTokenError(Throwable cause) {
        super(cause);
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public boolean isNeedDeprecateAndRefreshToken() {
        return mNeedDeprecateAndRefreshToken;
    }

    public void setNeedDeprecateAndRefreshToken(boolean needDeprecateAndRefreshToken) {
        this.mNeedDeprecateAndRefreshToken = needDeprecateAndRefreshToken;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        this.mToken = token;
    }

    public int getCode() {
        return mCode;
    }

    public void setCode(int code) {
        this.mCode = code;
    }

    @Override
    public String toString() {
        // Prints the deprecate-and-refresh flag under the label mNeedAutoRefreshToken.
        return "AuthTokenError{" +
                "mCode=" + mCode +
                ", mToken='" + mToken + '\'' +
                ", mUrl='" + mUrl + '\'' +
                ", mNeedAutoRefreshToken=" + mNeedDeprecateAndRefreshToken +
                '}';
    }
}
