// Stand-in for the com.xovs.common account/pay SDK, which no registry serves (used by one.library.xlsdk).
// Only the members the code calls. There is no account service here: sign-in answers "no account", pay answers unpaid.
package com.xovs.common.new_ptl.member;

import java.util.EnumMap;
import java.util.Map;

/** A signed-in user's data by key. The stand-in never signs anyone in, so no instance gets values. */
public class XLUserInfo {

    public enum USERINFOKEY {
        PhoneNumber, VasId, UserName, UserID, UserNewNo, IsSubAccount, NickName, Account, SessionID, IsVip,
        Rank, Order, ExpireDate, VasType, PayId, PayName, isExpVip, Country, Province, City, IsSpecialNum,
        Role, IsAutoDeduct, IsRemind, TodayScore, AllowScore, PersonalSign, VipGrow, VipDayGrow, ImgURL,
        vip_level, IsYear, Rigster, Sex, Birthday, VipList, RegisterDay, IsSetPassWord
    }

    private final Map<USERINFOKEY, Object> values = new EnumMap<>(USERINFOKEY.class);

    public String getStringValue(USERINFOKEY key) {
        Object value = values.get(key);
        return value == null ? null : value.toString();
    }

    public String getStringValue(USERINFOKEY key, int extra) {
        return getStringValue(key);
    }

    public int getIntValue(USERINFOKEY key) {
        return getIntValue(key, 0);
    }

    public int getIntValue(USERINFOKEY key, int defaultValue) {
        Object value = values.get(key);
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    public long getLongValue(USERINFOKEY key) {
        return getLongValue(key, 0);
    }

    public long getLongValue(USERINFOKEY key, int defaultValue) {
        Object value = values.get(key);
        return value instanceof Number ? ((Number) value).longValue() : defaultValue;
    }

    public String getJumpKey(int skin) {
        return null;
    }

    public String getAvatarUrl(int size) {
        return getStringValue(USERINFOKEY.ImgURL);
    }

    public void clearUserData() {
        values.clear();
    }

    public void dump() {
        android.util.Log.d("XLUserInfo", values.toString());
    }
}
