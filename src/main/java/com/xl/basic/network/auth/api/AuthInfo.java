/*
 * Holds one auth token with its signature key, create and expire times, bound device id, origin
 * and local flags, and converts it to and from JSON. parseFromJson requires a non-empty "auth"
 * value, otherwise it returns null, and keeps the whole input object as extras. toJson copies
 * those extras first and then writes the known fields over them, so unknown server fields survive
 * a save and reload. toJson does not write the deprecated flag, the from-local flag or the
 * replaced token.
 */
package com.xl.basic.network.auth.api;

import android.text.TextUtils;

import com.xl.basic.network.auth.signature.Signature;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthInfo {

    // 认证令牌
    private String mToken;
    // 签名秘钥
    private String mSignatureKey;
    /**
     * Read from create_at; 0 when the JSON lacks it, because optLong defaults to 0.
     */
    private long mCreateAt;
    /**
     * Read from expire_at; 0 when absent, as with create_at.
     */
    private long mExpireAt;

    // 原创设备ID
    private String mBindDeviceId;

    // 是否已经被替换废弃
    private boolean mIsDeprecated = false;
    // 是否来自本地
    private boolean mIsFromLocal = false;

    // Token 来源
    private String mTokenOrigin;

    // 替换旧Token
    private String mReplacedToken;

    /**
     * The JSON object this info was parsed from. It is kept by reference so toJson can carry its
     * extra keys forward.
     */
    private JSONObject mExtras;

    public static AuthInfo parseFromJson(JSONObject authObj) {
        // Input without an "auth" key is rejected before any field is read.
        if (authObj != null && authObj.has("auth")) {
            final String keyDevice = "device";
            final String keySignatureKey = "signature_key";
            final String keyCreateAt = "create_at";
            final String keyExpireAt = "expire_at";
            final String keyLocalAuthBindDeviceId = "local_bind_device_id";
            final String keyLocalTokenOrigin = "local_token_origin";
            AuthInfo authInfo = new AuthInfo();
            authInfo.setToken(authObj.optString("auth"));
            authInfo.setSignatureKey(authObj.optString(keySignatureKey));
            authInfo.setCreateAt(authObj.optLong(keyCreateAt));
            authInfo.setExpireAt(authObj.optLong(keyExpireAt));
            // The server "device" field wins; local_bind_device_id is used only when that field is
            // empty.
            authInfo.setBindDeviceId(authObj.optString(keyDevice));

            // A missing or empty auth value yields null, even though the other fields were already
            // set on the discarded object.
            if (TextUtils.isEmpty(authInfo.getToken())) {
                return null;
            }

            String localBindDeviceId = authObj.optString(keyLocalAuthBindDeviceId);
            if (TextUtils.isEmpty(authInfo.getBindDeviceId())) {
                authInfo.setBindDeviceId(localBindDeviceId);
            }
            authInfo.setTokenOrigin(authObj.optString(keyLocalTokenOrigin));
            // Stores the caller's object itself, so later changes to it show in getExtras and
            // toJson.
            authInfo.setExtras(authObj);
            return authInfo;
        } else {
            return null;
        }
    }

    public boolean isFromLocal() {
        return mIsFromLocal;
    }

    public void setFromLocal(boolean fromLocal) {
        this.mIsFromLocal = fromLocal;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            JSONObject oldExtras = mExtras;
            if (oldExtras != null) {
                Iterator<String> iter = oldExtras.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    try {
                        // putOpt skips null values. A key that fails is logged and skipped, so one
                        // bad entry does not drop the rest.
                        json.putOpt(key, oldExtras.opt(key));
                    } catch (JSONException ignore) {ignore.printStackTrace();}
                }
            }

            final String keySignatureKey = "signature_key";
            final String keyCreateAt = "create_at";
            final String keyExpireAt = "expire_at";
            final String keyLocalAuthBindDeviceId = "local_bind_device_id";
            final String keyLocalTokenOrigin = "local_token_origin";

            // Written after the extras so these fields replace any stale copies from the parsed
            // object. Per JSONObject.put, a null token or key removes "auth" instead of storing
            // null.
            json.put("auth", mToken);
            json.put(keySignatureKey, mSignatureKey);
            json.put(keyCreateAt, getCreateAt());
            json.put(keyExpireAt, getExpireAt());
            // Saved under the local key, which parseFromJson reads as the fallback when "device"
            // is empty.
            json.put(keyLocalAuthBindDeviceId, getBindDeviceId());
            json.put(keyLocalTokenOrigin, getTokenOrigin());
        } catch (JSONException e) {
            // A JSONException still returns the object as filled so far.
            e.printStackTrace();
        }
        return json;
    }

    public JSONObject getExtras() {
        return mExtras;
    }

    public void setExtras(JSONObject extras) {
        this.mExtras = extras;
    }

    public String getReplacedToken() {
        return mReplacedToken;
    }

    public void setReplacedToken(String replacedToken) {
        this.mReplacedToken = replacedToken;
    }

    public String getTokenOrigin() {
        return mTokenOrigin;
    }

    public void setTokenOrigin(String tokenOrigin) {
        this.mTokenOrigin = tokenOrigin;
    }

    public String getBindDeviceId() {
        return mBindDeviceId;
    }

    public void setBindDeviceId(String bindDeviceId) {
        this.mBindDeviceId = bindDeviceId;
    }

    public boolean isDeprecated() {
        return mIsDeprecated;
    }

    public void setDeprecated(boolean deprecated) {
        this.mIsDeprecated = deprecated;
    }

    /**
     * 认证令牌
     */
    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        this.mToken = token;
    }

    public String getSignatureKey() {
        return mSignatureKey;
    }

    public void setSignatureKey(String key) {
        mSignatureKey = key;
    }

    /**
     * Builds a new Signature on each call and returns null when no key is set, so callers must
     * check for null.
     */
    public Signature getSignature() {
        if (!TextUtils.isEmpty(mSignatureKey)) {
            return new Signature(mSignatureKey);
        } else {
            return null;
        }
    }

    public long getCreateAt() {
        return mCreateAt;
    }

    public void setCreateAt(long createAt) {
        this.mCreateAt = createAt;
    }

    public long getExpireAt() {
        return mExpireAt;
    }

    public void setExpireAt(long expireAt) {
        this.mExpireAt = expireAt;
    }

    @Override
    public String toString() {
        // Leaves out the bind device id, the deprecated flag and the extras.
        return "AuthInfo{" +
                "mToken='" + mToken + '\'' +
                ", mSignatureKey='" + mSignatureKey + '\'' +
                ", mCreateAt=" + mCreateAt +
                ", mExpireAt=" + mExpireAt +
                ", mIsFromLocal=" + mIsFromLocal +
                ", mTokenOrigin=" + mTokenOrigin +
                ", mReplacedToken=" + mReplacedToken +
                '}';
    }
}
