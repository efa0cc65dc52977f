/*
 * Describes one update offer: how strongly to push it, the localized dialog texts, the APK link
 * and hash, and local progress flags such as whether the APK was downloaded or the dialog shown.
 * parse builds it from the server's data object, while createNoUpdateInfo and newNoUpdateInfo
 * build an empty offer. The object travels as a Parcelable and is cached to a file by the fetcher.
 * The dialog getters prefer server texts in the current app language and fall back to string
 * resources. isAutoShowUpdateDialog combines the mode, the pre-download state and a remind
 * interval checked against UpdatePref to decide whether a dialog may pop up unprompted.
 */
package com.xl.basic.update.teenpatti;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.xl.basic.appcustom.impls.teenpatti.TeenpattiInfoManager;
import com.xl.basic.coreutils.misc.StringUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class UpdateInfo implements Serializable, Parcelable {

    /**
     * Fixed so that serialized copies keep loading after compatible changes to the fields.
     */
    private static final long serialVersionUID = 580818227436309662L;

    /**
     * The modes are ordered: hasUpgrade treats any value above 0 as an offer, and only 2 forces
     * the upgrade.
     */
    public static final int UPGRADE_MODE_NO_UPGRADE = 0;
    public static final int UPGRADE_MODE_RECOMMEND = 1;
    public static final int UPGRADE_MODE_FORCE = 2;

    public static final String TYPE_DOWNLOAD = "download";
    public static final String TYPE_HTML = "html";

    private int upgradeMode = UPGRADE_MODE_NO_UPGRADE;
    private boolean isPreDownload;
    private TextLanguageInfo title = null;                        // 标题文本
    private TextLanguageInfo desc = null;                        // 描述文本
    private TextLanguageInfo positiveButtonText = null;        // 确定按钮文字
    private String negativeButtonText = null;
    private String targetVersion = null;
    private int promptIntervalInSeconds = 0;
    private String url = null;           // apk下载链接
    /**
     * parse never sets this, so a parsed offer keeps "download".
     */
    private String landType = TYPE_DOWNLOAD;
    private String apkMD5;               // apk的hash值
    private boolean isApkDownloaded;
    private String apkDownloadPath;
    private int currentVersionCode = 0;
    /**
     * True only for a reply just parsed from the server; cache reads reset it to false.
     */
    private boolean isFromServer = false;
    private boolean isManualChecked = false;
    private boolean isUpdateDlgShowed = false;

    public UpdateInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding a field means changing
     * both in step, or every later field is read from the wrong position.
     */
    protected UpdateInfo(Parcel in) {
        upgradeMode = in.readInt();
        isPreDownload = in.readByte() != 0;
        title = in.readParcelable(TextLanguageInfo.class.getClassLoader());
        desc = in.readParcelable(TextLanguageInfo.class.getClassLoader());
        positiveButtonText = in.readParcelable(TextLanguageInfo.class.getClassLoader());
        negativeButtonText = in.readString();
        targetVersion = in.readString();
        promptIntervalInSeconds = in.readInt();
        url = in.readString();
        landType = in.readString();
        apkMD5 = in.readString();
        isApkDownloaded = in.readByte() != 0;
        apkDownloadPath = in.readString();
        currentVersionCode = in.readInt();
        isFromServer = in.readByte() != 0;
        isManualChecked = in.readByte() != 0;
        isUpdateDlgShowed = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(upgradeMode);
        dest.writeByte((byte) (isPreDownload ? 1 : 0));
        dest.writeParcelable(title, flags);
        dest.writeParcelable(desc, flags);
        dest.writeParcelable(positiveButtonText, flags);
        dest.writeString(negativeButtonText);
        dest.writeString(targetVersion);
        dest.writeInt(promptIntervalInSeconds);
        dest.writeString(url);
        dest.writeString(landType);
        dest.writeString(apkMD5);
        dest.writeByte((byte) (isApkDownloaded ? 1 : 0));
        dest.writeString(apkDownloadPath);
        dest.writeInt(currentVersionCode);
        dest.writeByte((byte) (isFromServer ? 1 : 0));
        dest.writeByte((byte) (isManualChecked ? 1 : 0));
        dest.writeByte((byte) (isUpdateDlgShowed ? 1 : 0));
    }

    public static final Creator<UpdateInfo> CREATOR = new Creator<UpdateInfo>() {
        @Override
        public UpdateInfo createFromParcel(Parcel in) {
            return new UpdateInfo(in);
        }

        @Override
        public UpdateInfo[] newArray(int size) {
            return new UpdateInfo[size];
        }
    };

    static UpdateInfo parse(boolean isFromServer, JSONObject jsonObject) {
        if (jsonObject == null) {
            return createNoUpdateInfo();
        }
        UpdateInfo info = new UpdateInfo();
        info.setFromServer(isFromServer);
        // Records the running app's version code together with the offer.
        info.currentVersionCode = XLUpdateUtil.getCurrentVersionCode();
        // Defaults: a missing upgrade_type means no upgrade, and pre_download counts only when it
        // is exactly 1. A missing remind_interval becomes 86400 seconds (one day), and missing
        // strings become empty.
        info.upgradeMode = jsonObject.optInt("upgrade_type", UPGRADE_MODE_NO_UPGRADE);
        info.isPreDownload = jsonObject.optInt("pre_download") == 1;
        info.title = TextLanguageInfo.parse(jsonObject.optJSONObject("upgrade_title"));
        info.desc = TextLanguageInfo.parse(jsonObject.optJSONObject("upgrade_text"));
        info.positiveButtonText = TextLanguageInfo.parse(jsonObject.optJSONObject("upgrade_btn_title"));
        info.targetVersion = jsonObject.optString("target_version", "");
        info.promptIntervalInSeconds = jsonObject.optInt("remind_interval", 3600 * 24);
        info.url = jsonObject.optString("download_url", "");
        info.apkMD5 = jsonObject.optString("md5", "");
        return info;
    }

    static UpdateInfo createNoUpdateInfo() {
        UpdateInfo info = new UpdateInfo();
        info.upgradeMode = UPGRADE_MODE_NO_UPGRADE;
        return info;
    }

    private static String getApkMd5OfUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        int dotPos = url.indexOf('?');
        if (dotPos > 0) {
            url = url.substring(0, dotPos);
        }
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        int dotLen = 36;
        final int md5Len = 32;
        int i = url.length() - dotLen;
        if (i >= 0) {
            return url.substring(i, i + md5Len);
        }
        return null;
    }

    private boolean isVersionCodeMatched() {
        return this.currentVersionCode == XLUpdateUtil.getCurrentVersionCode();
    }

    static boolean isForceUpgrade(UpdateInfo upgradeInfo) {
        return upgradeInfo.upgradeMode == UPGRADE_MODE_FORCE;
    }

    public boolean isForceUpgrade() {
        return isForceUpgrade(this);
    }

    /**
     * A forced upgrade always shows. Otherwise an offer with pre-download enabled waits until its
     * APK is downloaded, and any other offer shows only once the remind interval has passed. This
     * reads the raw pre-download flag, so landType is not consulted here, unlike in
     * isPreDownload().
     */
    boolean isAutoShowUpdateDialog() {
        boolean forceUpdate = isForceUpgrade();
        if (forceUpdate) {
            return true;
        }
        // 仅当下载、且开启了“预加载”、且apk已下载成功、才可以弹窗确认
        if (isPreDownload && !isApkDownloaded()) {
            return false;
        }
        return canShowUpdateDialog();
    }

    private boolean canShowUpdateDialog() {
        final long now = System.currentTimeMillis();
        final long last = UpdatePref.getUpdateDlgLastShowTs();
        // Multiplying by 1000L keeps the product in long range. With the default 86400 s the delta
        // is 86,400,000 ms, and the dialog may show only when strictly more time than that has
        // passed since the stored last-show timestamp.
        final long delta = (promptIntervalInSeconds * 1000L);
        return now - last > delta;
    }

    public boolean hasUpgrade() {
        return upgradeMode > UPGRADE_MODE_NO_UPGRADE;
    }

    public int getUpgradeMode() {
        return upgradeMode;
    }

    /**
     * True only for "download" offers with pre-download on; an "html" offer never pre-downloads.
     */
    public boolean isPreDownload() {
        return TYPE_DOWNLOAD.equals(landType) && isPreDownload;
    }

    /**
     * A null title means the server sent no upgrade_title object, so the bundled resource is used.
     * Otherwise the text comes in the current app language, falling back to English.
     */
    public String getTitle(Context context) {
        if (title == null) {
            return getString(context, R.string.upgrade_dialog_title);
        }
        return title.getTextByLanguageCode(TeenpattiInfoManager.getInstance().getCurrentLanguageCode());
    }

    public String getDesc(Context context) {
        if (desc == null) {
            return getString(context, R.string.upgrade_dialog_desc);
        }
        return desc.getTextByLanguageCode(TeenpattiInfoManager.getInstance().getCurrentLanguageCode());
    }

    public String getPositiveButtonText(Context context) {
        if (positiveButtonText == null) {
            return getString(context, R.string.upgrade_dialog_confirm_button_text);
        }
        return positiveButtonText.getTextByLanguageCode(TeenpattiInfoManager.getInstance().getCurrentLanguageCode());
    }

    public String getTargetVersion() {
        return targetVersion;
    }

    private int getPromptIntervalInSeconds() {
        return promptIntervalInSeconds;
    }

    public String getUrl() {
        return url;
    }

    public String getLandType() {
        return landType;
    }

    public boolean isManualChecked() {
        return isManualChecked;
    }

    void setManualChecked(boolean manualChecked) {
        isManualChecked = manualChecked;
    }

    /**
     * parse never fills the server value, so parsed offers use a resource chosen by mode: the
     * force-upgrade cancel text or the recommend-upgrade one.
     */
    public String getNegativeButtonText(Context context) {
        if (StringUtil.isEmpty(negativeButtonText)) {
            return getString(
                    context,
                    isForceUpgrade(this) ? R.string.upgrade_dialog_force_upgrade_cancel_button_text : R.string.upgrade_dialog_recommend_upgrade_cancel_button_text);
        }
        return this.negativeButtonText;
    }

    public boolean isFromServer() {
        return isFromServer;
    }

    void setFromServer(boolean fromServer) {
        isFromServer = fromServer;
    }

    public String getApkMD5() {
        return apkMD5;
    }

    public void setApkDownloaded(boolean apkDownloaded) {
        isApkDownloaded = apkDownloaded;
    }

    public boolean isApkDownloaded() {
        return isApkDownloaded;
    }

    public String getApkDownloadPath() {
        return apkDownloadPath;
    }

    public void setApkDownloadPath(String apkDownloadPath) {
        this.apkDownloadPath = apkDownloadPath;
    }

    public boolean isUpdateDlgShowed() {
        return isUpdateDlgShowed;
    }

    public void setUpdateDlgShowed(boolean updateDlgShowed) {
        isUpdateDlgShowed = updateDlgShowed;
    }

    private String getString(Context context, int id) {
        return context.getResources().getString(id);
    }

    /**
     * Public counterpart of createNoUpdateInfo with the same result.
     */
    public static UpdateInfo newNoUpdateInfo() {
        UpdateInfo info = new UpdateInfo();
        info.upgradeMode = UPGRADE_MODE_NO_UPGRADE;
        return info;
    }
}
