package com.xl.basic.appcustom.base.options;

/**
 * Account and Hubble reporting settings; implementations decide defaults, so callers should treat
 * empty strings or zero as unset.
 */
public interface HubbleOptions {
    /**
     * Hubble 使用的 account appid
     */
    int getAccountAppId();

    /**
     * 用于 Hubble 上报接口的account的校验key
     */
    String getAccountAppKey();

    /**
     * hubble app id
     */
    String getHubbleAppId();

    /**
     * xl中hubble和数据平台的交互key, 格式为: 产品域名_platform
     */
    String getHubbleDomain();

    /**
     * hubble secret key
     */
    String getHubbleSecretKey();
}
