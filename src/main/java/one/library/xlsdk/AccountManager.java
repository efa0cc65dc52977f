/*
 * Wraps the XLUserUtil account SDK singleton behind static methods that use this library's own
 * listener and account types. Each request method builds an anonymous subclass of the private
 * OnUserListener base, overrides the one callback that request produces, converts SDK user objects
 * with AccountInfo.newInstance or ThirdAccountInfo.newInstance, and passes the result to the
 * caller's AccountListener. When no AccountListener is given, the base class answers. Every method
 * goes through XLUserUtil.getInstance(), so init is the call that first sets that shared instance
 * up with context, app id and device id. The remaining methods read or clear the SDK's current
 * user.
 */
package one.library.xlsdk;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import com.xovs.common.base.XLLog;
import com.xovs.common.new_ptl.member.XLBindedOtherAccountItem;
import com.xovs.common.new_ptl.member.XLHspeedCapacity;
import com.xovs.common.new_ptl.member.XLLixianCapacity;
import com.xovs.common.new_ptl.member.XLOnUserListener;
import com.xovs.common.new_ptl.member.XLThirdUserInfo;
import com.xovs.common.new_ptl.member.XLUserInfo;
import com.xovs.common.new_ptl.member.XLUserUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountManager {

    /**
     * Logcat tag; the logout callback in addAccountListener is the only place that uses it.
     */
    public static final String TAG = AccountManager.class.getSimpleName();

    /**
     * Starts false and nothing in this class assigns it, so the logout log line stays off unless
     * the code is changed.
     */
    private static boolean DEBUG = false;

    /**
     * The debug flag only switches XLLog's debug mode. The device id handed to Init is read from
     * the same XLUserUtil singleton through getDeviceId before Init runs.
     */
    public static void init(
            Context context,
            AccountHostConfig accountHostConfig,
            int AppId,
            String AppVersion,
            String IMEI,
            boolean debug
    ) {

        // The custom host config is installed only when a config object exists and reports
        // isUseCustomHost. It is set before Init is called.
        if (accountHostConfig != null && accountHostConfig.isUseCustomHost()) {
            XLUserUtil.setHostConfg(accountHostConfig.getXlHostConfig());
        }

        XLLog.setDebugMode(debug);

        XLUserUtil.getInstance().Init(context, AppId, IMEI, getDeviceId(), AppVersion, false);
    }

    /**
     * Convenience overload that passes null as the userdata object, so the callback's data
     * argument carries whatever the SDK returns for a null userdata.
     */
    public static void userMobileSendMessage(
            String countryCode,
            int verifycodeType,
            String verifyCode,
            String accesstoken,
            AccountListener accountListener) {
        userMobileSendMessage(countryCode, verifycodeType, verifyCode, accesstoken, null, accountListener);
    }

    /**
     * The countryCode, verifycodeType, verifyCode and accesstoken values go to the SDK unchanged.
     * Object o is the userdata, passed as the last SDK argument.
     */
    public static void userMobileSendMessage(
            String countryCode,
            int verifycodeType,
            String verifyCode,
            String accesstoken,
            Object o, final AccountListener accountListener
    ) {
        XLUserUtil.getInstance().userMobileSendMessage(
                countryCode,
                verifycodeType,
                verifyCode,
                accesstoken,
                new OnUserListener() {
                    @Override
                    public boolean onUserMobileSendMessage(int errorCode, String info, String token, String message, Object o, int i) {

                        // Gives back the caller's boolean so the caller decides what the SDK gets
                        // in return. Without a listener, the base class's true is returned.
                        if (accountListener != null) {
                            return accountListener.onUserMobileSendMessage(errorCode, info, token, message, o, i);
                        }
                        return super.onUserMobileSendMessage(errorCode, info, token, message, o, i);
                    }
                }, o);
    }

    /**
     * Success or failure is reported only through onUserMobileLogin. Other callbacks fired for
     * this request fall to the base class and return true.
     */
    public static void userMobileLogin(String countryCode, String phoneNumber, String password, Object o, final AccountListener accountListener) {

        XLUserUtil.getInstance().userMobileLogin(countryCode, phoneNumber, password, new OnUserListener() {
            @Override
            public boolean onUserMobileLogin(int errorCode, String info, String token, XLUserInfo xlUserInfo, Object o, int i) {

                if (accountListener != null) {
                    // The raw XLUserInfo is converted to AccountInfo here, so callers never handle
                    // the SDK type.
                    return accountListener.onUserMobileLogin(errorCode, info, token, AccountInfo.newInstance(xlUserInfo), o, i);
                }
                return super.onUserMobileLogin(errorCode, info, token, xlUserInfo, o, i);
            }
        }, o);
    }

    /**
     * The listener's return value is not passed back to the SDK here. This callback always returns
     * the base class's true, unlike the other wrappers.
     */
    public static void userAccountLogin(String username, String password, String extra, String userInfo, Object o, final AccountListener accountListener) {

        XLUserUtil.getInstance().userAccountLogin(username, password, extra, userInfo, new OnUserListener() {
            @Override
            public boolean onUserLogin(int errorCode, String info, String token, XLUserInfo xlUserInfo, Object o, int i) {

                if (accountListener != null) {
                    accountListener.onUserLogin(errorCode, info, token, AccountInfo.newInstance(xlUserInfo), o, i);
                }
                return super.onUserLogin(errorCode, info, token, xlUserInfo, o, i);
            }
        }, o);
    }

    /**
     * Saved credentials are held by the SDK. The result arrives through onUserLogin with the data
     * and cookie values the SDK supplies.
     */
    public static void userAutoLogin(Object o, final AccountListener accountListener) {

        XLUserUtil.getInstance().userAutoLogin(new OnUserListener() {
            @Override
            public boolean onUserLogin(int errorCode, String info, String token, XLUserInfo xlUserInfo, Object data, int cookie) {

                if (accountListener != null) {
                    return accountListener.onUserLogin(errorCode, info, token, AccountInfo.newInstance(xlUserInfo), data, cookie);
                }
                return super.onUserLogin(errorCode, info, token, xlUserInfo, data, cookie);
            }
        }, o);
    }

    /**
     * No userdata parameter exists on this method. The SDK call gets null as userdata, so the
     * callback's data argument comes from the SDK alone.
     */
    public static void userMobileRegister(String countryCode, String phoneNum, String password, final AccountListener accountListener) {

        // The empty string and true are fixed arguments to the SDK's register call. Callers cannot
        // change them through this method.
        XLUserUtil.getInstance().userMobileRegister(countryCode, phoneNum, password, "", true, new OnUserListener() {

            @Override
            public boolean onUserMobileRegister(int errorCode, String info, String token, boolean fromPanel, XLUserInfo xlUserInfo, Object o, int i) {

                if (accountListener != null) {
                    return accountListener.onUserMobileRegister(errorCode, info, token, fromPanel, AccountInfo.newInstance(xlUserInfo), o, i);
                }
                return super.onUserMobileRegister(errorCode, info, token, fromPanel, xlUserInfo, o, i);
            }
        }, null);
    }

    /**
     * The types varargs are forwarded unchanged. An empty array is passed when none are given.
     * Only the third-party account info callback is relayed.
     */
    public static void userGetInfo(Object o, final AccountListener accountListener, int... types) {

        XLUserUtil.getInstance().userGetInfo(new OnUserListener() {
            @Override
            public boolean onUserGetOtherAccountInfo(
                    int errorCode,
                    String info,
                    String token,
                    int type,
                    XLThirdUserInfo xlThirdUserInfo,
                    Object o,
                    int i
            ) {
                if (accountListener != null) {
                    return accountListener.onUserGetOtherAccountInfo(
                            errorCode, info, token, type, ThirdAccountInfo.newInstance(xlThirdUserInfo), o, i);
                }

                return super.onUserGetOtherAccountInfo(errorCode, info, token, type, xlThirdUserInfo, o, i);
            }
        }, o, types);
    }

    /**
     * Registers a long-lived SDK listener instead of a one-shot request callback. Each call
     * attaches another new wrapper. Only login and logout events reach the given listener, and the
     * rest return true from the base class.
     */
    public static void addAccountListener(final AccountListener listener) {

        XLUserUtil.getInstance().attachListener(new OnUserListener() {
            @Override
            public boolean onUserLogin(int errorCode, String info, String token, XLUserInfo xlUserInfo, Object data, int taskId) {

                if (listener != null) {
                    return listener.onUserLogin(errorCode, info, token, AccountInfo.newInstance(xlUserInfo), data, taskId);
                }
                return super.onUserLogin(errorCode, info, token, xlUserInfo, data, taskId);
            }

            @Override
            public boolean onUserLogout(int errorCode, String info, String token, XLUserInfo xlUserInfo, String s, Object o, int i) {

                // Logging runs only while DEBUG is true.
                if (DEBUG) {
                    Log.e(TAG, String.format(
                            "onUserLogin: errorCode=%d, errorDesc=%s, errorDescUrl=%s, userdata=%s, taskCookie=%s",
                            errorCode, info, token, o, i
                    ));
                }

                if (listener != null) {
                    // The serverPage string s is not forwarded to AccountListener. It reaches only
                    // the base-class fallback.
                    return listener.onUserLogout(errorCode, info, token, AccountInfo.newInstance(xlUserInfo), o, i);
                }
                return super.onUserLogout(errorCode, info, token, xlUserInfo, s, o, i);
            }
        });
    }

    /**
     * taskId and userdata strings go to the SDK as given. Object o is the userdata that the SDK
     * returns in onUserReviewPanel.
     */
    public static void userReviewPanel(String taskId, String userdata, Object o, final AccountListener accountListener) {
        XLUserUtil.getInstance().userReviewPanel(taskId, userdata, new OnUserListener() {
            @Override
            public boolean onUserReviewPanel(int errorCode, String info, String token, Object data, int taskId) {
                if (accountListener != null) {
                    return accountListener.onUserReviewPanel(errorCode, info, token, data, taskId);
                }
                return super.onUserReviewPanel(errorCode, info, token, data, taskId);
            }
        }, o);
    }

    /**
     * The SDK is given the WebView and the wrapper. The result of a password change made inside
     * that page comes back through onUserModifyPassWord.
     */
    public static void userRegAqModifyPassWordJSInterface(WebView webView, Object o, final AccountListener accountListener) {

        XLUserUtil.getInstance().userRegAqModifyPassWordJSInterface(webView, new OnUserListener() {
            @Override
            public boolean onUserModifyPassWord(int errorCode, String info, String token, Object data, int taskId) {
                if (accountListener != null) {
                    return accountListener.onUserModifyPassWord(errorCode, info, token, data, taskId);
                }
                return super.onUserModifyPassWord(errorCode, info, token, data, taskId);
            }
        }, o);
    }

    /**
     * Wraps whatever getCurrentUser returns, with no login check first, so the caller gets an
     * AccountInfo built from that value as it stands.
     */
    public static AccountInfo getCurrentAccountInfo() {
        return AccountInfo.newInstance(XLUserUtil.getInstance().getCurrentUser());
    }

    /**
     * With sync true, the SDK logout is requested first with no listener and no userdata. The
     * local user data, the saved auto-login password and the cached AccountInfo are then cleared
     * in every case.
     */
    public static void clearAccountInfo(boolean sync){

        if (sync) {
            XLUserUtil.getInstance().userLogout(null, null);
        }

        // The user is read again after the optional logout, and clearUserData is skipped when the
        // SDK has no current user.
        XLUserInfo currentUser = XLUserUtil.getInstance().getCurrentUser();
        if (currentUser != null) {
            currentUser.clearUserData();
        }
        // Clears the SDK's stored password, so a later userAutoLogin has to rely on whatever
        // credentials remain.
        XLUserUtil.getInstance().clearAutoLoginPassword(true);

        AccountInfo.clear();
    }

    public static String getAppPackageName() {
        return XLUserUtil.getInstance().getAppPackageName();
    }

    public static String getDeviceId() {
        return XLUserUtil.getInstance().getDeviceID();
    }

    public static String getCreditKey() {
        return XLUserUtil.getInstance().getCreditKey();
    }

    /**
     * Returns an empty string, not null, when the SDK has no current user. Otherwise it returns
     * the PhoneNumber key from the user record.
     */
    public static String getPhoneNumber() {

        XLUserInfo currentUser = XLUserUtil.getInstance().getCurrentUser();
        if (currentUser != null) {
            return currentUser.getStringValue(XLUserInfo.USERINFOKEY.PhoneNumber);
        }

        return "";
    }
    /**
     * Reports the SDK's userIsOnline result. userIsLogined below asks the SDK a separate question
     * through userIsLogined.
     */
    public static boolean isUserLogin() {
        return XLUserUtil.getInstance().userIsOnline();
    }

    public static boolean userIsLogined() {
        return XLUserUtil.getInstance().userIsLogined();
    }

    /**
     * Pass-through to the SDK's keep-alive trigger with no result or callback.
     */
    public static void userFireKeepAlive() {
        XLUserUtil.getInstance().userFireKeepAlive();
    }

    // Base listener that accepts every callback; subclasses override only what they need.
    private static class OnUserListener implements XLOnUserListener {

        /**
         * Every override in this base returns true with no other action. The wrappers above
         * subclass it and override one or two of these methods.
         */
        @Override
        public boolean onUserMobileRegister(int errorCode, String info, String token, boolean fromPanel, XLUserInfo xlUserInfo, Object data, int taskId) {
            return true;
        }

        @Override
        public boolean onUserMailRegister(int errorCode, String info, String token, boolean fromPanel, XLUserInfo xlUserInfo, Object data, int taskId) {
            return true;
        }

        @Override
        public boolean onUserMobileSendMessage(int errorCode, String info, String token, String verifycode, Object data, int taskId) {
            return true;
        }

        @Override
        public boolean onUserMailSendVerifyCode(int errorCode, String info, String token, String verifycode, Object data, int taskId) {
            return true;
        }

        @Override
        public boolean onUserMobileLogin(int errorCode, String info, String token, XLUserInfo xlUserInfo, Object userdata, int taskId) {
            return true;
        }

        @Override
        public boolean onUserThirdLogin(int errorCode, String info, String token, XLUserInfo xlUserInfo, int oauthType, int openServer, Object userdata, int taskId) {
            return true;
        }

        @Override
        public boolean onUserTokenLogin(int errorCode, String info, String token, XLUserInfo xlUserInfo, Object userdata, int taskId) {
            return true;
        }

        @Override
        public boolean onUserSessionidLogin(int errorCode, String info, String token, XLUserInfo xlUserInfo, Object userdata, int taskId) {
            return true;
        }

        @Override
        public boolean onUserLogin(int errorCode, String info, String token, XLUserInfo xlUserInfo, Object userdata, int taskId) {
            return true;
        }

        @Override
        public boolean onUserPreVerifyedCode(int errorCode, String info, String token, Object userdata, int taskId) {
            return true;
        }

        @Override
        public boolean onUserVerifyedCode(int errorCode, String info, String token, Object userdata, int taskId) {
            return true;
        }

        @Override
        public boolean onUserVerifyCodeUpdated(int errorCode, String info, String token, String verifyKey, int verifyType, byte[] imageData, Object userdata, int taskId) {
            return true;
        }

        @Override
        public boolean onUserModifyPassWord(int errorCode, String info, String token, Object userdata, int taskId) {
            return true;
        }

        @Override
        public boolean onUserGetOtherAccountInfo(int errorCode, String info, String token, int extra, XLThirdUserInfo xlThirdUserInfo, Object userdata, int taskId) {
            return true;
        }

        @Override
        public boolean onUserSetInfo(int errorCode, String info, String token, Object userdata, int taskId) {
            return true;
        }

        @Override
        public boolean onUserSetAvatar(int errorCode, String info, String token, Object userdata, int taskId) {
            return true;
        }

        @Override
        public boolean onUserGetCityCodeByIp(int errorCode, String info, String token, JSONObject object, Object userdata, int taskId) {
            return true;
        }

        @Override
        public boolean onUserGetCityInfo(int errorCode, String info, String token, JSONObject object, Object userdata, int taskId) {
            return true;
        }

        @Override
        public boolean onUserBindedOtherAccount(int errorCode, String info, String token, int extra, XLThirdUserInfo xlThirdUserInfo, Object userdata, int taskId) {
            return true;
        }

        @Override
        public boolean onUserUnBindeOtherAccount(int errorCode, String info, String token, int extra, Object userdata, int taskId) {
            return true;
        }

        @Override
        public boolean onUserAqBindMobile(int errorCode, String info, String token, Object userdata, int taskId) {
            return true;
        }

        @Override
        public boolean onUserReviewPanel(int errorCode, String info, String token, Object userdata, int taskId) {
            return true;
        }

        @Override
        public boolean onUserLogout(int errorCode, String info, String token, XLUserInfo xlUserInfo, String serverPage, Object userdata, int taskId) {
            return true;
        }

        @Override
        public boolean onUserIsRealNameCertificated(int errorCode, String info, String token, boolean aBoolean, Object userdata, int taskId) {
            return true;
        }

        @Override
        public boolean onUserRealNameCertificated(int errorCode, String info, String token, Object userdata, int taskId) {
            return true;
        }

        @Override
        public boolean onUserInfoCatched(int errorCode, String info, String token, XLUserInfo xlUserInfo, Object userdata, int taskId) {
            return true;
        }

        @Override
        public boolean onUserResumed(int errorCode) {
            return true;
        }

        @Override
        public boolean onUserSuspended(int errorCode) {
            return true;
        }

        @Override
        public boolean onHighSpeedCatched(int errorCode, String info, String token, XLUserInfo xlUserInfo, XLHspeedCapacity xlHspeedCapacity, Object userdata, int taskId) {
            return true;
        }

        @Override
        public boolean onLixianCatched(int errorCode, String info, String token, XLUserInfo xlUserInfo, XLLixianCapacity xlLixianCapacity, Object userdata, int taskId) {
            return true;
        }

        @Override
        public boolean onUserGetBindedOtherAccount(int errorCode, String info, String token, XLBindedOtherAccountItem[] xlBindedOtherAccountItems, Object userdata, int taskId) {
            return true;
        }

        @Override
        public boolean onUserRecvChannelMessage(int channelId, JSONArray jsonArray) {
            return true;
        }
    }
}
