/*
 * Describes a share of the app's own APK. The static factory sets the app name, the APK path from
 * ApkShareHelper, the invite flag and code, and content type "app". On upload, the inherited
 * generateUploadParams calls back into this class, which supplies only the app name as the
 * resource title.
 */
package com.xl.basic.share.teenpatti.model;

import com.xl.basic.share.teenpatti.ApkShareHelper;
import com.xl.basic.share.teenpatti.ShareHelper;
import com.xl.basic.share.teenpatti.ShareReport;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ShareApkInfo extends ShareUploadInfo {
    private String mAppName;
    private String mApkFilePath;
    private ShareReport.ShareReportParam mReportParam;
    private String mInviteCode;
    /**
     * getApkChannel below overrides the inherited one, so this field is returned instead of the
     * attached ServerShareInfo's channel. It stays null until it is set.
     */
    protected String mApkChannel;

    /**
     * Private, so create is the only way to build one.
     */
    private ShareApkInfo() {

    }

    public String getAppName() {
        return mAppName;
    }

    public String getApkFilePath() {
        return mApkFilePath;
    }

    public void setApkFilePath(String apkFilePath) {
        mApkFilePath = apkFilePath;
    }

    public ShareReport.ShareReportParam getReportParam() {
        return mReportParam;
    }

    public void setReportParam(ShareReport.ShareReportParam reportParam) {
        mReportParam = reportParam;
    }

    public String getInviteCode() {
        return mInviteCode;
    }

    @Override
    public void setInviteCode(String inviteCode) {
        super.setInviteCode(inviteCode);
        mInviteCode = inviteCode;
    }

    public String getApkChannel() {
        return mApkChannel;
    }

    public void setApkChannel(String apkChannel) {
        mApkChannel = apkChannel;
    }

    public static ShareApkInfo create(boolean isInvite, String appName) {
        ShareApkInfo shareApkInfo = new ShareApkInfo();
        shareApkInfo.mAppName = appName;
        shareApkInfo.mApkFilePath = ApkShareHelper.getInstance().getShareApkFilePath();
        shareApkInfo.setIsInvite(isInvite);
        // Without an invite the code is an empty string rather than null, so invite_code and codes
        // upload as "".
        shareApkInfo.setInviteCode(isInvite ? ShareHelper.getInstance().getInviteCode() : "");
        shareApkInfo.setShareContentType("app");
        return shareApkInfo;
    }

    @Override
    public String toString() {
        return "ShareApkInfo{" + ", mAppName='" + mAppName + '\'' + ", mApkFilePath='" + mApkFilePath + '\'' + '}';
    }


    @Override
    protected JSONObject generateUploadResourceContentParams() {
        Map<String, Object> resourceMap = new HashMap<>();
        resourceMap.put("title", mAppName);
        return new JSONObject(resourceMap);
    }
}
