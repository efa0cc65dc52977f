/*
 * Extends the account SDK's XLErrorCode with integer codes for the wrapped account layer and
 * forwards description lookups to the parent. The first eight constants run from 0 to 7, and the
 * last two are large values set beside them.
 */
package one.library.xlsdk;

import com.xovs.common.new_ptl.member.XLErrorCode;

/**
 * 账户框架错误码
 */
public class AccountErrorCode extends XLErrorCode {


    // 做一下枚举对应(XLErrorCode 与 AccountErrorCode(封装后的错误类型))
    ///////////////////////////////////////
    /**
     * 操作成功，没有错误
     */
    public static final int SUCCESS = 0;
    /**
     * sessionid非法
     */
    public static final int SESSION_ILLEGAL = 1;
    /**
     * 用户账号不存在。
     */
    public static final int ACCOUNT_INVALID = 2;
    /**
     * 密码错误。
     */
    public static final int PASSWORD_ERROR = 3;
    /**
     * sessionid被踢出。
     */
    public static final int SESSIONID_KICKOUT = 4;
    /**
     * sessionid超时。
     */
    public static final int SESSIONID_TIMEOUT = 5;
    /**
     * 账号异常
     */
    public static final int ACCOUNT_ABNORMAL = 6;
    /**
     * 账号被锁定,不能登录和操作
     */
    public static final int ACCOUNT_LOCKED = 7;
    /**
     * 验证用户发生错误
     */
    public static final int AUTH_USER_ERROR = 16781282;
    /**
     * 用户取消验证
     */
    public static final int AUTH_USER_CANCLE = 16781283;
    ///////////////////////////////////////

    /**
     * 获取错误描述
     *
     * @param errorCode 错误码
     * @return 错误描述
     */
    public static String getErrorDesc(int errorCode) {
        // Delegates entirely to XLErrorCode, so any code, including one not declared in this
        // class, gets the parent's description.
        return XLErrorCode.getErrorDesc(errorCode);
    }

}
