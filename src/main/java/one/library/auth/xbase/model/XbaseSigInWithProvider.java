/*
 * Payload for signing in with a provider token: the client id, the token, and whether to sync the
 * provider profile. Gson serializes these as client_id, provider_token and sync_profile.
 */
package one.library.auth.xbase.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class XbaseSigInWithProvider {

    @SerializedName(value = "client_id")
    @Expose
    private String clientId;

    @SerializedName(value = "provider_token")
    @Expose
    private String providerToken;

    @SerializedName(value = "sync_profile")
    @Expose
    private boolean syncProfile;

    /**
     * All three values are taken from the caller without checks; a null token or client id is kept
     * as is.
     */
    public XbaseSigInWithProvider(String clientId, String providerToken, boolean syncProfile) {
        this.clientId = clientId;
        this.providerToken = providerToken;
        this.syncProfile = syncProfile;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getProviderToken() {
        return providerToken;
    }

    public void setProviderToken(String providerToken) {
        this.providerToken = providerToken;
    }

    public boolean isSyncProfile() {
        return syncProfile;
    }

    public void setSyncProfile(boolean syncProfile) {
        this.syncProfile = syncProfile;
    }
}
