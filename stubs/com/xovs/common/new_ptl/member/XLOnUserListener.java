// Stand-in for the com.xovs.common account/pay SDK, which no registry serves (used by one.library.xlsdk).
// Only the members the code calls. There is no account service here: sign-in answers "no account", pay answers unpaid.
package com.xovs.common.new_ptl.member;

import org.json.JSONArray;
import org.json.JSONObject;

public interface XLOnUserListener {
    boolean onUserMobileRegister(int errorCode, String info, String token, boolean fromPanel, XLUserInfo xlUserInfo, Object data, int taskId);

    boolean onUserMailRegister(int errorCode, String info, String token, boolean fromPanel, XLUserInfo xlUserInfo, Object data, int taskId);

    boolean onUserMobileSendMessage(int errorCode, String info, String token, String verifycode, Object data, int taskId);

    boolean onUserMailSendVerifyCode(int errorCode, String info, String token, String verifycode, Object data, int taskId);

    boolean onUserMobileLogin(int errorCode, String info, String token, XLUserInfo xlUserInfo, Object userdata, int taskId);

    boolean onUserThirdLogin(int errorCode, String info, String token, XLUserInfo xlUserInfo, int oauthType, int openServer, Object userdata, int taskId);

    boolean onUserTokenLogin(int errorCode, String info, String token, XLUserInfo xlUserInfo, Object userdata, int taskId);

    boolean onUserSessionidLogin(int errorCode, String info, String token, XLUserInfo xlUserInfo, Object userdata, int taskId);

    boolean onUserLogin(int errorCode, String info, String token, XLUserInfo xlUserInfo, Object userdata, int taskId);

    boolean onUserPreVerifyedCode(int errorCode, String info, String token, Object userdata, int taskId);

    boolean onUserVerifyedCode(int errorCode, String info, String token, Object userdata, int taskId);

    boolean onUserVerifyCodeUpdated(int errorCode, String info, String token, String verifyKey, int verifyType, byte[] imageData, Object userdata, int taskId);

    boolean onUserModifyPassWord(int errorCode, String info, String token, Object userdata, int taskId);

    boolean onUserGetOtherAccountInfo(int errorCode, String info, String token, int extra, XLThirdUserInfo xlThirdUserInfo, Object userdata, int taskId);

    boolean onUserSetInfo(int errorCode, String info, String token, Object userdata, int taskId);

    boolean onUserSetAvatar(int errorCode, String info, String token, Object userdata, int taskId);

    boolean onUserGetCityCodeByIp(int errorCode, String info, String token, JSONObject object, Object userdata, int taskId);

    boolean onUserGetCityInfo(int errorCode, String info, String token, JSONObject object, Object userdata, int taskId);

    boolean onUserBindedOtherAccount(int errorCode, String info, String token, int extra, XLThirdUserInfo xlThirdUserInfo, Object userdata, int taskId);

    boolean onUserUnBindeOtherAccount(int errorCode, String info, String token, int extra, Object userdata, int taskId);

    boolean onUserAqBindMobile(int errorCode, String info, String token, Object userdata, int taskId);

    boolean onUserReviewPanel(int errorCode, String info, String token, Object userdata, int taskId);

    boolean onUserLogout(int errorCode, String info, String token, XLUserInfo xlUserInfo, String serverPage, Object userdata, int taskId);

    boolean onUserIsRealNameCertificated(int errorCode, String info, String token, boolean aBoolean, Object userdata, int taskId);

    boolean onUserRealNameCertificated(int errorCode, String info, String token, Object userdata, int taskId);

    boolean onUserInfoCatched(int errorCode, String info, String token, XLUserInfo xlUserInfo, Object userdata, int taskId);

    boolean onUserResumed(int errorCode);

    boolean onUserSuspended(int errorCode);

    boolean onHighSpeedCatched(int errorCode, String info, String token, XLUserInfo xlUserInfo, XLHspeedCapacity xlHspeedCapacity, Object userdata, int taskId);

    boolean onLixianCatched(int errorCode, String info, String token, XLUserInfo xlUserInfo, XLLixianCapacity xlLixianCapacity, Object userdata, int taskId);

    boolean onUserGetBindedOtherAccount(int errorCode, String info, String token, XLBindedOtherAccountItem[] xlBindedOtherAccountItems, Object userdata, int taskId);

    boolean onUserRecvChannelMessage(int channelId, JSONArray jsonArray);
}
