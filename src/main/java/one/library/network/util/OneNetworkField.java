/*
 * Enumerates keys for logging, signing and cookie values in the network library. The constants
 * hold no data of their own, so each acts only as an identifier.
 */
package one.library.network.util;

public enum OneNetworkField {

    LOG_TAG,

    SIGN_ID,

    /**
     * 加密传输签名时加密字段
     */
    SIGN_FIELD,

    /**
     * {@link okhttp3.Cookie}
     */
    COOKIES,

    /**
     * 公共参数
     */
    COOKIE_ORIGIN,

    /**
     * 用户ID
     */
    COOKIE_USERID,

    /**
     * 和登录相关的签名密钥
     */
    COOKIE_SESSIONID,

    /**
     * 渠道，每个版本线上分支都是唯一的
     */
    COOKIE_APPID,

    /**
     * 程序包名
     */
    COOKIE_APPNAME,

    /**
     * 设备ID，{@link android.provider.Settings.Secure#ANDROID_ID}
     */
    COOKIE_DEVICEID,

    /**
     * 和用户无关的签名密钥
     */
    COOKIE_CREDITKEY;

}
