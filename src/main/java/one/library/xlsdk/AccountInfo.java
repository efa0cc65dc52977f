/*
 * Wraps the account SDK's XLUserInfo behind a single shared AccountInfo and an enum of keys.
 * newInstance creates the shared object on the first call. Later calls only swap the stored user
 * info and return the same instance. clear releases the user data and drops both references, so
 * the next newInstance starts afresh. The getters translate each UserAccountKey to its XLUserInfo
 * key and delegate, so they depend on a user info being present.
 */
package one.library.xlsdk;

import com.xovs.common.new_ptl.member.XLUserInfo;

/**
 * 账户信息
 */
public class AccountInfo {

    /**
     * Static, so the user info is shared by every AccountInfo reference, and replacing it through
     * newInstance changes what each existing reference reads.
     */
    private static XLUserInfo mXlUserInfo;
    private static AccountInfo sAccountInfo;

    private AccountInfo() {
    }

    private AccountInfo(XLUserInfo mXlUserInfo) {
        AccountInfo.mXlUserInfo = mXlUserInfo;
    }

    /**
     * Passing null stores null, after which isValid returns false for the shared instance.
     */
    public static AccountInfo newInstance(XLUserInfo xlUserInfo) {
        if (sAccountInfo == null) {
            sAccountInfo = new AccountInfo(xlUserInfo);
        } else {
            mXlUserInfo = xlUserInfo;
        }
        return sAccountInfo;
    }

    /**
     * 用户信息是否有效
     *
     * @return true：有效；false：无效
     */
    public boolean isValid() {
        // Check this before the value getters. They dereference the user info directly and throw
        // NullPointerException when it is null, for example after clear.
        return mXlUserInfo != null;
    }

    public static void clear() {

        // 先释放一下引用
        if (mXlUserInfo != null) {
            // The user data is cleared through the SDK before the reference is dropped. The null
            // check lets clear be called repeatedly.
            mXlUserInfo.clearUserData();
            mXlUserInfo = null;
        }
        // Existing AccountInfo references remain objects but now see a null user info, because the
        // field is static.
        sAccountInfo = null;
    }

    public int getIntValue(UserAccountKey key) {
        return mXlUserInfo.getIntValue(key.mXlKeyValue);
    }

    public int getIntValue(UserAccountKey key, int defaultValue) {
        return mXlUserInfo.getIntValue(key.mXlKeyValue, defaultValue);
    }

    public String getStringValue(UserAccountKey key) {
        return mXlUserInfo.getStringValue(key.mXlKeyValue);
    }

    public String getStringValue(UserAccountKey key, int defaultValue) {
        return mXlUserInfo.getStringValue(key.mXlKeyValue, defaultValue);
    }

    public long getLongValue(UserAccountKey key) {
        return mXlUserInfo.getLongValue(key.mXlKeyValue);
    }

    public long getLongValue(UserAccountKey key, int defaultValue) {
        return mXlUserInfo.getLongValue(key.mXlKeyValue, defaultValue);
    }

    /**
     * 当UserInfokey不是固定时，通过此接口 获取
     */
    public String getJumpKey(int skin) {
        return mXlUserInfo.getJumpKey(skin);
    }


    public String getAvatarUrl(int iAvatarSize) {
        return mXlUserInfo.getAvatarUrl(iAvatarSize);
    }

    public void clearUserData() {
        mXlUserInfo.clearUserData();
    }

    public void dump() {
        mXlUserInfo.dump();
    }

    public enum UserAccountKey {
        VasId(XLUserInfo.USERINFOKEY.VasId),
        UserName(XLUserInfo.USERINFOKEY.UserName),
        UserID(XLUserInfo.USERINFOKEY.UserID),
        UserNewNo(XLUserInfo.USERINFOKEY.UserNewNo),
        IsSubAccount(XLUserInfo.USERINFOKEY.IsSubAccount),
        NickName(XLUserInfo.USERINFOKEY.NickName),
        Account(XLUserInfo.USERINFOKEY.Account),
        SessionID(XLUserInfo.USERINFOKEY.SessionID),
        IsVip(XLUserInfo.USERINFOKEY.IsVip),
        Rank(XLUserInfo.USERINFOKEY.Rank),
        Order(XLUserInfo.USERINFOKEY.Order),
        ExpireDate(XLUserInfo.USERINFOKEY.ExpireDate),
        VasType(XLUserInfo.USERINFOKEY.VasType),
        PayId(XLUserInfo.USERINFOKEY.PayId),
        PayName(XLUserInfo.USERINFOKEY.PayName),
        isExpVip(XLUserInfo.USERINFOKEY.isExpVip),
        Country(XLUserInfo.USERINFOKEY.Country),
        Province(XLUserInfo.USERINFOKEY.Province),
        City(XLUserInfo.USERINFOKEY.City),
        IsSpecialNum(XLUserInfo.USERINFOKEY.IsSpecialNum),
        Role(XLUserInfo.USERINFOKEY.Role),
        IsAutoDeduct(XLUserInfo.USERINFOKEY.IsAutoDeduct),
        IsRemind(XLUserInfo.USERINFOKEY.IsRemind),
        TodayScore(XLUserInfo.USERINFOKEY.TodayScore),
        AllowScore(XLUserInfo.USERINFOKEY.AllowScore),
        PersonalSign(XLUserInfo.USERINFOKEY.PersonalSign),
        VipGrow(XLUserInfo.USERINFOKEY.VipGrow),
        VipDayGrow(XLUserInfo.USERINFOKEY.VipDayGrow),
        ImgURL(XLUserInfo.USERINFOKEY.ImgURL),
        vip_level(XLUserInfo.USERINFOKEY.vip_level),
        IsYear(XLUserInfo.USERINFOKEY.IsYear),
        Rigster(XLUserInfo.USERINFOKEY.Rigster),
        Sex(XLUserInfo.USERINFOKEY.Sex),
        Birthday(XLUserInfo.USERINFOKEY.Birthday),
        PhoneNumber(XLUserInfo.USERINFOKEY.PhoneNumber),
        VipList(XLUserInfo.USERINFOKEY.VipList),
        RegisterDay(XLUserInfo.USERINFOKEY.RegisterDay),
        IsSetPassWord(XLUserInfo.USERINFOKEY.IsSetPassWord);

        /**
         * Each constant keeps the matching XLUserInfo key, which the getters read through
         * mXlKeyValue. This enum is the only mapping between the two key sets.
         */
        UserAccountKey(XLUserInfo.USERINFOKEY xlUserInfokey) {
            this.mXlKeyValue = xlUserInfokey;
        }

        private XLUserInfo.USERINFOKEY mXlKeyValue;
    }

}
