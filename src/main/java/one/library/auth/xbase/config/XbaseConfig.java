/*
 * Holds the settings a client needs to reach the auth API: origin, client credentials, key-value
 * storage, token endpoint path, grant type and User-Agent string. The constructor fills defaults
 * for storage, endpoint and grant type, and the setters can change them afterwards. Gson
 * annotations map the exposed fields to snake_case JSON keys.
 */
package one.library.auth.xbase.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import one.library.auth.xbase.data.MemoryStorage;
import one.library.auth.xbase.data.local.XbaseStorage;

public class XbaseConfig {

    @SerializedName(value = "user_agent")
    @Expose
    private String userAgent;

    private String userAgentDeviceInfo = "";

    @SerializedName(value = "api_origin")
    @Expose
    private String apiOrigin;

    @SerializedName(value = "client_id")
    @Expose
    private String clientId;

    @SerializedName(value = "client_secret")
    @Expose
    private String clientSecret;

    @SerializedName(value = "storage")
    @Expose
    private XbaseStorage storage;

    @SerializedName(value = "token_endpoint")
    @Expose
    private String tokenEndpoint;

    @SerializedName(value = "grant_type")
    @Expose
    private String grantType;

    public XbaseConfig(String apiOrigin, String clientId, String clientSecret, XbaseStorage storage) {
        this.apiOrigin = apiOrigin;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        // A null storage falls back to a fresh in-memory store, so an instance built through this
        // constructor never returns null from getStorage.
        this.storage = storage != null ? storage : new MemoryStorage();
        this.tokenEndpoint = "/v1/auth/token";
        this.grantType = "refresh_token";
    }

    public String getApiOrigin() {
        return apiOrigin;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public XbaseStorage getStorage() {
        return storage;
    }

    public String getTokenEndpoint() {
        return tokenEndpoint;
    }

    public void setTokenEndpoint(String tokenEndpoint) {
        this.tokenEndpoint = tokenEndpoint;
    }

    public void setGrantType(String grantType) {
        this.grantType = grantType;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getGrantType() {
        return grantType;
    }

    public void setUserAgentDeviceInfo(String userAgentDeviceInfo) {
        this.userAgentDeviceInfo = userAgentDeviceInfo;
    }

    public String getUserAgent() {
        // Builds the default once and caches it in userAgent, so setUserAgentDeviceInfo must run
        // before the first read; device info "abc" yields "Oauth2Client/1.0 abc", and the empty
        // default leaves a trailing space.
        if (userAgent == null) {
            userAgent = "Oauth2Client/1.0 " + userAgentDeviceInfo;
        }
        return userAgent;
    }
}
