package one.library.xlsdk;

/**
 * Account results as AccountManager hands them on: the SDK's raw user types replaced by
 * AccountInfo and ThirdAccountInfo. The return value goes back to the SDK where AccountManager
 * passes it on.
 */
public interface AccountListener {

    /**
     * Every callback opens with errorCode, info and token and closes with the caller's data object
     * and taskCookie; only the arguments between differ.
     */
    boolean onUserMobileSendMessage(int errorCode, String info, String token, String verifycode, Object userdata, int taskCookie);

    boolean onUserMobileRegister(int errorCode, String info, String token, boolean fromPanel, AccountInfo accountInfo, Object userdata, int taskCookie);

    boolean onUserModifyPassWord(int errorCode, String info, String token, Object userdata, int taskCookie);

    boolean onUserMobileLogin(int errorCode, String info, String token, AccountInfo accountInfo, Object data, int taskCookie);

    boolean onUserReviewPanel(int errorCode, String info, String token, Object userdata, int taskCookie);

    /**
     * The only callback with third-party account data, passed as ThirdAccountInfo together with an
     * int extra.
     */
    boolean onUserGetOtherAccountInfo(int errorCode, String info, String token, int extra, ThirdAccountInfo xlThirdUserInfo, Object userdata, int taskCookie);

    boolean onUserLogin(int errorCode, String info, String token, AccountInfo accountInfo, Object userdata, int taskCookie);

    boolean onUserLogout(int errorCode, String info, String token, AccountInfo xlUserInfo, Object data, int taskCookie);
}
