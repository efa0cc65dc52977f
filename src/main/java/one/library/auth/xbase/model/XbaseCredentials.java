package one.library.auth.xbase.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Tokens answered by the Xbase sign-in and token endpoints; expires_at is fixed locally (epoch
 * milliseconds) from expires_in when the credentials are stored.
 */
public class XbaseCredentials {

    @SerializedName("token_type")
    @Expose
    private String tokenType;

    @SerializedName("access_token")
    @Expose
    private String accessToken;

    @SerializedName("refresh_token")
    @Expose
    private String refreshToken;

    @SerializedName("expires_in")
    @Expose
    private long expiresIn;

    @SerializedName("user_id")
    @Expose
    private String userId;

    /**
     * Stays 0 until initExpiresAt runs or a stored copy is read, so isExpired is true before that.
     */
    @SerializedName("expires_at")
    @Expose
    private long expiresAt;

    public String getTokenType() {
        return tokenType;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public String getUserId() {
        return userId;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    /**
     * Sets the expiry to now plus expires_in seconds.
     */
    public void initExpiresAt() {
        // Example: expires_in 3600 gives now + 3,600,000 ms. Calling it again moves the expiry
        // later.
        expiresAt = System.currentTimeMillis() + expiresIn * 1000L;
    }

    public boolean isExpired() {
        // A time exactly at expiresAt already counts as expired.
        return System.currentTimeMillis() >= expiresAt;
    }
}
