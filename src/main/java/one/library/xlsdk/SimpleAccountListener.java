/*
 * A no-op AccountListener in which every callback shown returns true. Callers subclass it and
 * override only the events they care about, then pass it to the AccountManager methods.
 */
package one.library.xlsdk;

public class SimpleAccountListener implements AccountListener {


    @Override
    public boolean onUserMobileSendMessage(int errorCode, String info, String token, String verifycode, Object userdata, int taskCookie) {
        // True is the value AccountManager hands back to the SDK for a callback that is not
        // overridden.
        return true;
    }

    @Override
    public boolean onUserMobileRegister(int errorCode, String info, String token, boolean fromPanel, AccountInfo accountInfo, Object userdata, int taskCookie) {
        return true;
    }

    @Override
    public boolean onUserModifyPassWord(int errorCode, String info, String token, Object userdata, int taskCookie) {
        return true;
    }

    @Override
    public boolean onUserMobileLogin(int errorCode, String info, String token, AccountInfo accountInfo, Object data, int taskCookie) {
        return true;
    }

    @Override
    public boolean onUserReviewPanel(int errorCode, String info, String token, Object userdata, int taskCookie) {
        return true;
    }

    @Override
    public boolean onUserGetOtherAccountInfo(int errorCode, String info, String token,  int extra, ThirdAccountInfo xlThirdUserInfo, Object userdata, int taskCookie) {
        return true;
    }

    @Override
    public boolean onUserLogin(int errorCode, String info, String token, AccountInfo accountInfo, Object userdata, int taskCookie) {
        return true;
    }

    @Override
    public boolean onUserLogout(int errorCode, String info, String token, AccountInfo xlUserInfo, Object data, int taskCookie) {
        return true;
    }
}
