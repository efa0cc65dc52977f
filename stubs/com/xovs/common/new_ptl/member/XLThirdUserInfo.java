// Stand-in for the com.xovs.common account/pay SDK, which no registry serves (used by one.library.xlsdk).
// Only the members the code calls. There is no account service here: sign-in answers "no account", pay answers unpaid.
package com.xovs.common.new_ptl.member;

/** A linked third-party account; none exists here, so every key reads null. */
public class XLThirdUserInfo {

    public String getStringValue(String key) {
        return null;
    }
}
