// Stand-in for the com.xovs.common account/pay SDK, which no registry serves (used by one.library.xlsdk).
// Only the members the code calls. There is no account service here: sign-in answers "no account", pay answers unpaid.
package com.xovs.common.new_ptl.pay.param;

public class XLWxPayParam {
    public boolean mActPay;
    public String mAppId;
    public String mBizNo;
    public int mNum;
    public String mSessionId;
    public long mUserId;
}
