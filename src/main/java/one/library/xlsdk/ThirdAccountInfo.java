/*
 * Holds an XLThirdUserInfo and reads its string fields by key. A null passed to newInstance makes
 * getStringValue throw NullPointerException.
 */
package one.library.xlsdk;

import com.xovs.common.new_ptl.member.XLThirdUserInfo;

public class ThirdAccountInfo {

    private ThirdAccountInfo() {
    }


    private XLThirdUserInfo mXlThirdUserInfo;

    private ThirdAccountInfo(XLThirdUserInfo xlThirdUserInfo) {
        mXlThirdUserInfo = xlThirdUserInfo;
    }

    public static ThirdAccountInfo newInstance(XLThirdUserInfo xlThirdUserInfo) {
        return new ThirdAccountInfo(xlThirdUserInfo);
    }

    public String getStringValue(String key) {
        return mXlThirdUserInfo.getStringValue(key);
    }
}
