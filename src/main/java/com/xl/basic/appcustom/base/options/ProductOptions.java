package com.xl.basic.appcustom.base.options;

/**
 * Product-level settings for signing, server encryption, API hosts, URL resolving and region
 * prefixing.
 */
public interface ProductOptions {

    /**
     * 产品id
     */
    String getProductId();

    /**
     * 产品签名加密密钥key
     *
     * @see ProductOptions#getProductSignatureKey2()
     */
    String getProductSignatureKey();

    /**
     * 产品签名加密密钥key 2
     */
    String getProductSignatureKey2();

    /**
     * 是否使用老的签名v1
     *
     * @see ProductOptions#getProductSignatureKey2()
     */
    boolean isProductSignatureUseOld();

    /**
     * 和服务端通信, 传输加密的密钥key
     */
    String getProductServerAesKey();

    /**
     * 是否使用 token 验证
     */
    boolean isProductApiUseToken();

    /**
     * 用于api获取的基础url, 一般不带 region前缀
     */
    String getProductApiBaseUrl();

    /**
     * 用于http接口请求中, kibana请求的基础url, 一般不带 region前缀
     */
    String getProductApiKibanaUrl();

    /**
     * 是否使用resolver去动态下载相关请求的url
     */
    boolean isProductApiUseResolve();

    /**
     * 如果使用Resolver, 在访问动态url之前需要上送的固定字段
     */
    String getProductApiResolveKey();

    /**
     * 如果使用Resolver, 下载动态url的地址
     */
    String getProductApiResolveUrl();

    /**
     * 如果需要下载产品对应region的特定数据, 里面的url会需要在baseUrl里加入region
     *
     * 即url为: {region prefix}{baseUrl}
     * 注意: 使用时请注意baseurl中的.号
     */
    boolean isProductApiUseRegionPrefix();

    /**
     * Prefix placed before the base URL when region prefixing is enabled.
     */
    String getProductApiRegionPrefix();

    /**
     * Flavor label of the product build.
     */
    String getProductFlavorVersion();

    /**
     * 内置H5中webview的UA名字, 在UA中追加一个名字
     */
    String getProductWebViewUaName();
}
