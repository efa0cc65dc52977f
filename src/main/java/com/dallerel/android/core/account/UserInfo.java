package com.dallerel.android.core.account;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user as the server's "userinfo" object describes it; stored as that JSON and read
 * back with Gson, so the field names are the server's keys.
 */
public class UserInfo {

    /**
     * A JSON without user_id keeps AccountConstants.DEFAULT_USER_ID, as long as Gson builds the
     * object through the default constructor.
     */
    @SerializedName("user_id")
    private long userId = AccountConstants.DEFAULT_USER_ID;

    @SerializedName("nickname")
    private String name;

    @SerializedName("avatar")
    private String picture;

    @SerializedName("email")
    private String email;

    @SerializedName("phone_number")
    private String phoneNumber;

    public long getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getPicture() {
        return picture;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("user_id", userId);
            json.put("nickname", name);
            json.put("avatar", picture);
            json.put("email", email);
            json.put("phone_number", phoneNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
