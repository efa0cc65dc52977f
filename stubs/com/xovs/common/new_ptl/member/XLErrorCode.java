// Stand-in for the com.xovs.common account/pay SDK, which no registry serves (used by one.library.xlsdk).
// Only the members the code calls. There is no account service here: sign-in answers "no account", pay answers unpaid.
package com.xovs.common.new_ptl.member;

public class XLErrorCode {

    /** 0 is success; the stand-in has no texts for the other codes. */
    public static String getErrorDesc(int errorCode) {
        return errorCode == 0 ? "success" : "error " + errorCode;
    }
}
