/*
 * Holds the constants used across sharing: result codes passed to listeners and reports, the
 * request code for share activities, content type tags, target package names and the platform
 * labels sent to the server. It also provides a lookup from package name to server label.
 */
package com.xl.basic.share.teenpatti;

public abstract class ShareConst {
    public static final String PARAMETER_INVITE_CODE = "invite_code";
    /**
     * Checked by ShareHelper.onActivityResult; results with any other request code are not routed
     * to a share core.
     */
    public static final int SHARE_REQUEST_CODE = 0x100;
    /**
     * 分享成功
     */
    public static final int SHARE_RESULT_SUCCESS = 1;
    /**
     * 取消
     */
    public static final int SHARE_RESULT_CANCEL = 2;
    /**
     * 分享失败
     */
    public static final int SHARE_RESULT_FAIL = 3;

    /**
     * Only the four package names below have their own label; lite apps, WhatsApp status or group
     * and any other value map to "Other". A null packageName throws NullPointerException, as
     * switching on a null String does.
     */
    public static String getServerPlatformBy(String packageName) {
        switch (packageName) {
            case PackageName.FACEBOOK:
                return ServerPlatform.FACEBOOK;
            case PackageName.MESSENGER:
                return ServerPlatform.MESSENGER;
            case PackageName.WHATSAPP:
                return ServerPlatform.WHATSAPP;
            case PackageName.ZALO:
                return ServerPlatform.ZALO;
            default:
                return ServerPlatform.OTHER;
        }
    }

    public interface ShareContentType {
        String PICTURE = "picture";
        String APP = "app";
        String ME_APP = "me_app";
        String VCOIN_APP = "vcoin_app";
        String HOT_VIDEO = "hot_video";
        String HOT_MUSIC = "hot_music";
        String HOT_MOVIE = "hot_movie";
        String FILE = "vb_file";
        String SONGLIST = "playlist";
    }

    public interface PackageName {
        String FACEBOOK = "com.facebook.katana";
        String WHATSAPP = "com.whatsapp";
        String BLUETOOTH = "com.android.bluetooth";
        String SHAREIT = "com.lenovo.anyshare.gps";
        String ZALO = "com.zing.zalo";
        String ZALO_TIMELINE = "com.zing.zalo.timeline";
        String MESSENGER = "com.facebook.orca";
        String MESSENGER_LITE = "com.facebook.mlite";
        String FACEBOOK_LITE = "com.facebook.lite";
        /**
         * A pseudo-package rather than an app; ShareAction skips its result toast for it.
         */
        String MORE = "more";
        String COPY_URL = "copy_url";
        String TWITTER = "com.twitter.android";
        String XENDER = "cn.xender";
        String WHATSAPP_STATUS = "whatsapp_status";
        String WHATSAPP_GROUP= "whatsapp_group";
    }

    public interface ServerPlatform {
        String WHATSAPP = "WhatsApp";
        String ZALO = "Zalo";
        String FACEBOOK = "Facebook";
        String MESSENGER = "Messenger";
        String OTHER = "Other";
    }


}
