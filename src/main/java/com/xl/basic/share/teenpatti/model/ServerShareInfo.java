/*
 * Carries the settings for one share: a style code from ShareStyle, plus the URL, text, image,
 * video and local file to share, and whether an APK goes along with its name and channel.
 * Instances are filled through the setters or copied field by field through the protected
 * constructor. The static style check reports whether a style is one of the image or video styles.
 */
package com.xl.basic.share.teenpatti.model;

/**
 * desc: 分享相关信息
 */
public class ServerShareInfo {

    //分享类型
    protected int mShareStyle = ShareStyle.STYLE_DEFAULT;
    //分享的资源信息实体
    protected String mShareUrl;
    protected String mShareText;
    protected String mImageUrl;
    protected String mVideoUrl;
    protected String mFilePath;
    protected boolean mIsShareWithApk;
    protected String mApkName;
    protected String mApkChannel;


    /**
     * These are plain int codes and there is no 5. setShareStyle stores any int without checking
     * it against this list.
     */
    public interface ShareStyle {
        int STYLE_DEFAULT = 0;
        int STYLE_DEFAULT_1 = 1;
        int STYLE_IMAGE = 2;
        int STYLE_IMAGE_RES = 3;
        int STYLE_VIDEO = 4;
        int STYLE_TEXT = 6;
    }

    public ServerShareInfo() {

    }

    /**
     * Copies every field from the source, and the strings are copied by reference. A null source
     * leaves this instance at its defaults: style 0, null strings and a false APK flag.
     */
    protected ServerShareInfo(ServerShareInfo serverShareResource) {
        if (serverShareResource != null) {
            mShareStyle = serverShareResource.mShareStyle;
            mShareUrl = serverShareResource.mShareUrl;
            mShareText = serverShareResource.mShareText;
            mImageUrl = serverShareResource.mImageUrl;
            mVideoUrl = serverShareResource.mVideoUrl;
            mFilePath = serverShareResource.mFilePath;
            mIsShareWithApk = serverShareResource.mIsShareWithApk;
            mApkName = serverShareResource.mApkName;
            mApkChannel = serverShareResource.mApkChannel;
        }
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public String getVideoUrl() {
        return mVideoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        mVideoUrl = videoUrl;
    }


    public int getShareStyle() {
        return mShareStyle;
    }

    public void setShareStyle(int shareStyle) {
        this.mShareStyle = shareStyle;
    }

    public String getShareUrl() {
        return mShareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.mShareUrl = shareUrl;
    }

    public String getShareText() {
        return mShareText;
    }

    public void setShareText(String shareText) {
        mShareText = shareText;
    }

    public boolean isShareWithApk() {
        return mIsShareWithApk;
    }

    public void setIsShareWithApk(boolean isShareWithApk) {
        mIsShareWithApk = isShareWithApk;
    }

    public String getApkChannel() {
        return mApkChannel;
    }

    public void setApkChannel(String apkChannel) {
        mApkChannel = apkChannel;
    }

    public String getApkName() {
        return mApkName;
    }

    public void setApkName(String apkName) {
        mApkName = apkName;
    }

    /**
     * Returns true only for STYLE_IMAGE (2), STYLE_IMAGE_RES (3) and STYLE_VIDEO (4). For example,
     * STYLE_TEXT (6), STYLE_DEFAULT (0) or an unlisted code such as 5 all return false.
     */
    public static boolean isShareStyleNeedDownloadFile(int shareStyle) {
        if (shareStyle == ShareStyle.STYLE_IMAGE || shareStyle == ShareStyle.STYLE_IMAGE_RES
                || shareStyle == ShareStyle.STYLE_VIDEO) {
            return true;
        }
        return false;
    }

}
