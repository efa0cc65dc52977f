/*
 * Model of a provider token reply: the token, its lifetime and a string map of profile fields.
 * parseFrom builds it from raw JSON with org.json and returns null when the text cannot be parsed
 * or lacks provider_token. Gson annotations map the same keys for serialized use.
 */
package one.library.auth.xbase.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class XbaseProviderToken {

    /**
     * "provider_token" --授权凭证
     * "expires_in"  --Token 有效期
     * "provider_profile" --provider profile
     */

    @SerializedName(value = "provider_token")
    @Expose
    private String providerToken;

    @SerializedName(value = "expires_in")
    @Expose
    private int expiresIn;

    @SerializedName(value = "provider_profile")
    @Expose
    private Map<String, String> providerProfile;

    public String getProviderToken() {
        return providerToken;
    }

    public void setProviderToken(String providerToken) {
        this.providerToken = providerToken;
    }

    public int getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }

    public Map<String, String> getProviderProfile() {
        return providerProfile;
    }

    public void setProviderProfile(Map<String, String> profile) {
        this.providerProfile = profile;
    }

    public static XbaseProviderToken parseFrom(String json) {
        try {
            JSONObject jObj = new JSONObject(json);
            XbaseProviderToken providerToken = new XbaseProviderToken();
            providerToken.setProviderToken(jObj.getString("provider_token"));
            // optInt gives 0 when expires_in is absent or not numeric.
            providerToken.setExpiresIn(jObj.optInt("expires_in"));
            // The profile map is set even when empty, so a successfully parsed token never has a
            // null profile.
            HashMap<String, String> profile = new HashMap<>();
            JSONObject jProfile = jObj.optJSONObject("provider_profile");
            if (jProfile != null) {
                Iterator<String> keys = jProfile.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = jProfile.optString(key);
                    // Skips JSON null and empty values and keeps the rest as strings, e.g.
                    // {"name":"A","age":3,"x":null,"y":""} yields {name=A, age=3}.
                    if (!jProfile.isNull(key) && !TextUtils.isEmpty(value)) {
                        profile.put(key, value);
                    }
                }
            }
            providerToken.setProviderProfile(profile);
            return providerToken;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
