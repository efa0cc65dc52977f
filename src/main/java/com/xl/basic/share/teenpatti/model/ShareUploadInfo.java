/*
 * Base for shares that are uploaded. It holds the user, login, invite and origin data plus an
 * optional ServerShareInfo. The final generateUploadParams builds the upload JSON from these
 * fields and calls the abstract generateUploadResourceContentParams, so each subclass supplies its
 * own resource_content. Subclasses must also supply getReportParam from ShareInfo.
 */
package com.xl.basic.share.teenpatti.model;

import com.xl.basic.share.teenpatti.ShareConst;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class ShareUploadInfo implements ShareInfo {
    private String mUserId;
    private String mUserNickName;
    private String mUserAvatar;
    private String mShareContentType;
    private String mThirdLoginType;
    private String mInviteCode;
    private String mFrom;
    private String mShareImageUrl;
    private boolean mIsInvite;
    private String mBonusRupee;
    private boolean mIsLogin;
    /**
     * Defaults to true. It is only a stored flag, and generateUploadParams does not read it.
     */
    private boolean mNeedUploadToServer = true;


    private ServerShareInfo mServerShareInfo;

    public boolean isInvite() {
        return mIsInvite;
    }

    public void setIsInvite(boolean isInvite) {
        mIsInvite = isInvite;
    }

    public String getFrom() {
        return mFrom;
    }

    public void setFrom(String from) {
        mFrom = from;
    }


    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public String getUserNickName() {
        return mUserNickName;
    }

    public void setUserNickName(String userNickName) {
        mUserNickName = userNickName;
    }

    public String getUserAvatar() {
        return mUserAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        mUserAvatar = userAvatar;
    }


    public String getShareContentType() {
        return mShareContentType;
    }

    public void setShareContentType(String shareType) {
        mShareContentType = shareType;
    }

    public String getThirdLoginType() {
        return mThirdLoginType;
    }

    public void setThirdLoginType(String thirdLoginType) {
        mThirdLoginType = thirdLoginType;
    }

    public String getInviteCode() {
        return mInviteCode;
    }

    public void setInviteCode(String inviteCode) {
        mInviteCode = inviteCode;
    }

    /**
     * Only sent as extra_data.rupee; there is no getter.
     */
    public void setBonusRupee(String bonusRupee) {
        this.mBonusRupee = bonusRupee;
    }

    public void setLogin(boolean login) {
        mIsLogin = login;
    }

    public boolean isLogin() {
        return mIsLogin;
    }

    public void setNeedUploadToServer(boolean needUploadToServer) {
        mNeedUploadToServer = needUploadToServer;
    }

    public boolean isNeedUploadToServer() {
        return mNeedUploadToServer;
    }

    /**
     * Builds a top-level object and a nested extra_data object. The invite code goes out twice, as
     * invite_code and codes, and the nickname and avatar appear both at top level and in
     * extra_data. For example, a ShareApkInfo made with isInvite false yields share_content_type
     * "app", resource_content {"title": appName} and invite_code "". The login flag, share image
     * URL and server info are not sent.
     */
    public final JSONObject generateUploadParams(String sharePlatform) {
        HashMap<String, Object> params = new HashMap<>();
        // The server's platform code comes from ShareConst, while the raw platform string is kept
        // as extra_data.share_platform.
        params.put("platform_type", ShareConst.getServerPlatformBy(sharePlatform));
        params.put("user_id", mUserId);
        params.put("user_nickname", mUserNickName);
        params.put("user_avatar", mUserAvatar);
        params.put("login_type", mThirdLoginType);
        // Uses the getter rather than the field, so an override of getShareContentType would
        // change the value sent.
        params.put("share_content_type", getShareContentType());
        params.put("resource_content", generateUploadResourceContentParams());

        HashMap<String, Object> extraMap = new HashMap<>();
        extraMap.put("from", mFrom);
        extraMap.put("invite_code", mInviteCode);
        extraMap.put("share_platform", sharePlatform);
        extraMap.put("codes", mInviteCode);
        extraMap.put("name", mUserNickName);
        extraMap.put("avatar", mUserAvatar);
        extraMap.put("rupee", mBonusRupee);
        params.put("extra_data", new JSONObject(extraMap));

        return new JSONObject(params);
    }

    protected abstract JSONObject generateUploadResourceContentParams();

    @Override
    public String toString() {
        return  ", mUserId='" + mUserId + '\'' + ", mUserNickName='" + mUserNickName + '\''
                + ", mUserAvatar='" + mUserAvatar + '\'' + ", mResourceShareType='" + mShareContentType + '\'';
    }

    public String getShareImageUrl() {
        return mShareImageUrl;
    }

    public void setShareImageUrl(String shareImageUrl) {
        mShareImageUrl = shareImageUrl;
    }

    public ServerShareInfo getServerShareInfo() {
        return mServerShareInfo;
    }

    public void setServerShareInfo(ServerShareInfo serverShareInfo) {
        mServerShareInfo = serverShareInfo;
    }

    /**
     * Returns "" rather than null when no ServerShareInfo is attached. ShareApkInfo overrides this
     * with its own field.
     */
    public String getApkChannel() {
        if (mServerShareInfo == null){
            return "";
        }
        return mServerShareInfo.getApkChannel();
    }
}
