/*
 * Holds the message names the page sends through the bridge, plus a broadcast action string, on
 * top of the names from JsAppBaseMethods. JsInterfaceCustom matches these values in its switch
 * statements, so each value must equal what page scripts send. Some names here, such as
 * xlThirdLogin or xlGetChannelFeatures, appear in neither of JsInterfaceCustom's switches.
 */
package com.dallerel.android.core.games.webview.custom;

import com.xl.basic.web.webview.core.JsAppBaseMethods;

/**
 * Abstract and with no members other than constants, so it is used only as a namespace for names.
 */
public abstract class JsMethodNames implements JsAppBaseMethods {
    public final static String jsSyncCall = "jsSyncCall:";

    /** 浏览器第三方登录 */
    public static final String xlThirdLogin = "xlThirdLogin";

    /** 更改应用语言 */
    public static final String xlChangeAppLanguage = "xlChangeAppLanguage";

    /** 检查应用升级 */
    public static final String xlCheckAppUpdate = "xlCheckAppUpdate";

    /** 查看设备是否安装了某些应用 */
    public static final String xlCheckAppInstalled = "xlCheckAppInstalled";
    /**
     * 通过xlBridge触发此js事件
     */
    public final static String ACTION_POST_BRIDGE_MESSAGE = "com.dallerel.android.core.ACTION_POST_BRIDGE_MESSAGE";

    /**
     * 打开其它应用
     */
    public static final String xlOpenApp = "xlOpenApp";
    /**
     * 展示toast
     */
    public static final String xlShowToast = "xlShowToast";
    /**
     * 打开浏览器
     */
    public static final String xlOpenBrowser = "xlOpenBrowser";

    /**
     * Handled asynchronously by XLClientApi with a callback id.
     */
    public static final String xlSendAuthRequest = "xlSendAuthRequest";

    /**
     * Served both asynchronously and synchronously by JsInterfaceCustom.
     */
    public static final String xlGetAccountInfo = "xlGetAccountInfo";

    public static final String xlFinishSelfActivity = "xlFinishSelfActivity";

    /**
     * 获取app基础信息
     */
    public static final String xlGetAppBasicInfo = "xlGetAppBasicInfo";

    public static final String xlSetAuthClientInfo = "xlSetAuthClientInfo";

    public static final String xlGetAuthClientInfo = "xlGetAuthClientInfo";

    public static final String xlGetAuthRequestHeaders = "xlGetAuthRequestHeaders";

    public static final String xlGetExtraData = "xlGetExtraData";

    /**
     * Served both asynchronously and synchronously, and written by xlSetGameUserDefault.
     */
    public static final String xlGetGameUserDefault = "xlGetGameUserDefault";

    public static final String xlSetGameUserDefault = "xlSetGameUserDefault";

    public static final String xlRegisterListener = "xlRegisterListener";

    public static final String xlUnregisterListener = "xlUnregisterListener";

    //获取渠道版渠道info
    public static final String xlGetChannelFeatures = "xlGetChannelFeatures";

    //获取接口baseUrl
    public static final String xlGetProductApiBaseUrlOfTP = "xlGetProductApiBaseUrlOfTP";

    public static final String xlAccountLogout = "xlAccountLogout";

    //同步获取nonce uuid
    public static final String xlGetNonceUUID = "xlGetNonceUUID";
}
