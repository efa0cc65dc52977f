/*
 * Holds the host names for the account SDK and decides whether custom hosts are in use. Callers
 * fill a Builder, whose fields all start as empty strings. build() passes them to a private
 * constructor that copies every value into a fresh XLHostConfig and sets the custom-host flag.
 * Instances have no setters, so the flag and the config are fixed once built.
 */
package one.library.xlsdk;

import android.text.TextUtils;

import com.xovs.common.new_ptl.member.config.XLHostConfig;

/**
 * 域名配置类。isUseCustomHost 属性标识应该使用默认配置好的域名还是自定义的域名
 */
public class AccountHostConfig {
    /**
     * 是否使用自定义域名
     */
    private boolean mUseCustomHost;

    /**
     * Always set when the object is made through Builder.build(), even when no host was given.
     */
    private XLHostConfig mXlHostConfig;

    private AccountHostConfig() {
    }

    private AccountHostConfig(String coreMainHost, String coreMainHost2, String coreMainHost3,
                              String channelMainHost, String channelMainHost2, String channelMainHost3,
                              String staticResMainHost) {

        mXlHostConfig = new XLHostConfig();
        mXlHostConfig.coreMainHost = coreMainHost;
        mXlHostConfig.coreMainHost2 = coreMainHost2;
        mXlHostConfig.coreMainHost3 = coreMainHost3;
        mXlHostConfig.channelMainHost = channelMainHost;
        mXlHostConfig.channelMainHost2 = channelMainHost2;
        mXlHostConfig.channelMainHost3 = channelMainHost3;
        mXlHostConfig.staticResMainHost = staticResMainHost;

        // Only the first host of each group decides the flag. For example, setting just
        // coreMainHost2 still leaves mUseCustomHost false. TextUtils.isEmpty treats null the same
        // as an empty string.
        if (TextUtils.isEmpty(coreMainHost) && TextUtils.isEmpty(channelMainHost) && TextUtils.isEmpty(staticResMainHost)) {
            mUseCustomHost = false;
        } else {
            mUseCustomHost = true;
        }
    }

    public boolean isUseCustomHost() {
        return mUseCustomHost;
    }

    public XLHostConfig getXlHostConfig() {
        return mXlHostConfig;
    }

    public static class Builder {

        private String mCoreMainHost, mCoreMainHost2, mCoreMainHost3;
        private String mChannelMainHost, mChannelMainHost2, mChannelMainHost3;
        private String mStaticResMainHost;

        public Builder() {
            // Empty defaults mean an untouched builder yields a config with mUseCustomHost false.
            mCoreMainHost = mCoreMainHost2 = mCoreMainHost3 = "";
            mChannelMainHost = mChannelMainHost2 = mChannelMainHost3 = "";
            mStaticResMainHost = "";
        }

        /**
         * Each setter returns the builder so calls can be chained. Passing null is allowed and
         * counts as empty for the flag.
         */
        public Builder setCoreMainHost(String coreMainHost) {
            mCoreMainHost = coreMainHost;
            return this;
        }

        public Builder setCoreMainHost2(String coreMainHost2) {
            mCoreMainHost2 = coreMainHost2;
            return this;
        }

        public Builder setCoreMainHost3(String coreMainHost3) {
            mCoreMainHost3 = coreMainHost3;
            return this;
        }

        public Builder setChannelMainHost(String channelMainHost) {
            mChannelMainHost = channelMainHost;
            return this;
        }

        public Builder setChannelMainHost2(String channelMainHost2) {
            mChannelMainHost2 = channelMainHost2;
            return this;
        }

        public Builder setChannelMainHost3(String channelMainHost3) {
            mChannelMainHost3 = channelMainHost3;
            return this;
        }

        public Builder setStaticResMainHost(String staticResMainHost) {
            mStaticResMainHost = staticResMainHost;
            return this;
        }

        public AccountHostConfig build() {
            AccountHostConfig config = new AccountHostConfig(mCoreMainHost, mCoreMainHost2, mCoreMainHost3,
                    mChannelMainHost, mChannelMainHost2, mChannelMainHost3,
                    mStaticResMainHost);
            return config;
        }
    }

}
