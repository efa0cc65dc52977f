// Stand-in for the com.xovs.common account/pay SDK, which no registry serves (used by one.library.xlsdk).
// Only the members the code calls. There is no account service here: sign-in answers "no account", pay answers unpaid.
package com.xovs.common.new_ptl.member;

import android.content.Context;
import android.webkit.WebView;

import com.xovs.common.new_ptl.member.config.XLHostConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The account entry point. Every sign-in request is answered at once, on the caller's thread,
 * with NO_ACCOUNT and no user; nobody is ever signed in. Nothing goes out to a server.
 */
public class XLUserUtil {
    /** The code the project's AccountErrorCode names ACCOUNT_INVALID: the account does not exist. */
    public static final int NO_ACCOUNT = 2;
    private static final String NO_ACCOUNT_INFO = "no account (stand-in)";

    private static XLUserUtil instance;
    private static XLHostConfig hostConfig;
    private final List<XLOnUserListener> listeners = new ArrayList<>();
    private String packageName;
    private String deviceId;
    private int nextTaskId = 1;

    public static synchronized XLUserUtil getInstance() {
        if (instance == null) {
            instance = new XLUserUtil();
        }
        return instance;
    }

    public static void setHostConfg(XLHostConfig config) {
        hostConfig = config;
    }

    public void Init(Context context, int appId, String imei, String deviceId, String appVersion, boolean debug) {
        packageName = context.getPackageName();
    }

    /** Listeners for session events; no session ever starts here, so they hear nothing. */
    public void attachListener(XLOnUserListener listener) {
        listeners.add(listener);
    }

    public void userAccountLogin(String username, String password, String extra, String userInfo, XLOnUserListener listener, Object userdata) {
        listener.onUserLogin(NO_ACCOUNT, NO_ACCOUNT_INFO, "", null, userdata, nextTaskId++);
    }

    public void userAutoLogin(XLOnUserListener listener, Object userdata) {
        listener.onUserLogin(NO_ACCOUNT, NO_ACCOUNT_INFO, "", null, userdata, nextTaskId++);
    }

    public void userMobileLogin(String countryCode, String phoneNumber, String password, XLOnUserListener listener, Object userdata) {
        listener.onUserMobileLogin(NO_ACCOUNT, NO_ACCOUNT_INFO, "", null, userdata, nextTaskId++);
    }

    public void userMobileRegister(String countryCode, String phoneNumber, String password, String extra, boolean fromPanel, XLOnUserListener listener, Object userdata) {
        listener.onUserMobileRegister(NO_ACCOUNT, NO_ACCOUNT_INFO, "", fromPanel, null, userdata, nextTaskId++);
    }

    public void userMobileSendMessage(String countryCode, int verifyCodeType, String verifyCode, String accessToken, XLOnUserListener listener, Object userdata) {
        listener.onUserMobileSendMessage(NO_ACCOUNT, NO_ACCOUNT_INFO, "", "", userdata, nextTaskId++);
    }

    public void userGetInfo(XLOnUserListener listener, Object userdata, int... types) {
        listener.onUserGetOtherAccountInfo(NO_ACCOUNT, NO_ACCOUNT_INFO, "", types.length > 0 ? types[0] : 0, null, userdata, nextTaskId++);
    }

    public void userReviewPanel(String taskId, String userdata, XLOnUserListener listener, Object data) {
        listener.onUserReviewPanel(NO_ACCOUNT, NO_ACCOUNT_INFO, "", data, nextTaskId++);
    }

    /** No page calls into the WebView here, so password changes never come back. */
    public void userRegAqModifyPassWordJSInterface(WebView webView, XLOnUserListener listener, Object userdata) {
    }

    /** Nobody is signed in; a given listener is told the logout went through. */
    public void userLogout(XLOnUserListener listener, Object userdata) {
        if (listener != null) {
            listener.onUserLogout(0, "", "", null, "", userdata, nextTaskId++);
        }
    }

    public XLUserInfo getCurrentUser() {
        return null;
    }

    public boolean userIsLogined() {
        return false;
    }

    public boolean userIsOnline() {
        return false;
    }

    public void userFireKeepAlive() {
    }

    public void clearAutoLoginPassword(boolean clear) {
    }

    public void acceptWxCode(int errorCode, String wxCode, int taskId) {
    }

    public String getAppPackageName() {
        return packageName;
    }

    /** Issued by the server on sign-in; there is none. */
    public String getCreditKey() {
        return "";
    }

    /** A random id made once per process. */
    public synchronized String getDeviceID() {
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
        }
        return deviceId;
    }
}
