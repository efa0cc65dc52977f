/*
 * Carries the per-client switches that OneNetwork.getClient reads to decide which interceptors,
 * certificate trust and response cache a new OkHttpClient gets. Instances come from the nested
 * Builder, which starts with the header interceptor on, the other boolean switches off, numbers at
 * zero, strings and request null, and SSL trust taken from the current network handler's isDev.
 * build copies the builder's values into a new config, so one Builder can produce several configs
 * and later setter calls leave earlier ones unchanged.
 */
package one.library.network;

/**
 * Http客户端设置
 */
public class HttpClientConfig {

    private boolean mTrustSsl;// 信任所有证书
    private boolean mEnableApiHeaderInterceptor = true;// 启用统一Header拦截器
    /**
     * When true, getClient adds the header interceptor with cookies enabled even if
     * mEnableApiHeaderInterceptor is false.
     */
    private boolean mEnableSetCookie;// 启用设置Cookie
    private boolean mEnableApiSign;// 启用统一参数签名
    private boolean mEnableApiResultInterceptor;//启用业务预处理
    /**
     * Passed to both handler hooks and, when the result interceptor is on, to ApiResultInterceptor
     * together with mApiTag.
     */
    private int mApiType;// 设置业务接口类型
    private boolean mEnableHttpCache;// 是否启用缓存
    /**
     * Handed to NetCacheInterceptor; the cache is only installed when mEnableHttpCache is true and
     * mHttpCacheFilePath is non-null.
     */
    private int mHttpCacheTime;// 缓存时间
    private String mHttpCacheFilePath;// 缓存文件路径
    private String mApiTag;// 接口请求标签
    /**
     * Only forwarded to the handler's pre and post interceptor hooks.
     */
    private Object mRequest;//请求对象

    private HttpClientConfig() {
    }

    public HttpClientConfig(boolean trustSsl,
                            boolean enableApiHeaderInterceptor, boolean enableSetCookie,
                            boolean enableApiSign, boolean enableApiResultInterceptor, int apiType, boolean enableHttpCache,
                            int httpCacheTime, String httpCacheFilePath, String apiTag, Object request) {
        this.mTrustSsl = trustSsl;
        this.mEnableApiHeaderInterceptor = enableApiHeaderInterceptor;
        this.mEnableSetCookie = enableSetCookie;
        this.mEnableApiSign = enableApiSign;
        this.mEnableApiResultInterceptor = enableApiResultInterceptor;
        this.mApiType = apiType;
        this.mEnableHttpCache = enableHttpCache;
        this.mHttpCacheTime = httpCacheTime;
        this.mHttpCacheFilePath = httpCacheFilePath;
        this.mApiTag = apiTag;
        this.mRequest = request;
    }

    public boolean isTrustSsl() {
        return mTrustSsl;
    }

    public boolean isEnableSetCookie() {
        return mEnableSetCookie;
    }

    public boolean isEnableApiHeaderInterceptor() {
        return mEnableApiHeaderInterceptor;
    }

    public boolean isEnableApiSign() {
        return mEnableApiSign;
    }

    public boolean isEnableApiResultInterceptor() {
        return mEnableApiResultInterceptor;
    }

    public int getApiType() {
        return mApiType;
    }

    public boolean isEnableHttpCache() {
        return mEnableHttpCache;
    }

    public int getHttpCacheTime() {
        return mHttpCacheTime;
    }

    public String getHttpCacheFilePath() {
        return mHttpCacheFilePath;
    }

    public String getApiTag() {
        return mApiTag;
    }

    public Object getRequest() {
        return mRequest;
    }

    public static class Builder {

        /**
         * Evaluated each time a Builder is created; before OneNetwork.initialize supplies a
         * handler, getNetworkHandler falls back to the default handler, whose isDev is false, and
         * that default stays until initialize replaces it.
         */
        private boolean mTrustSsl = OneNetwork.getInstance().getNetworkHandler().isDev();// 信任所有证书
        private boolean mEnableApiHeaderInterceptor = true;// 启用请求头拦截器
        private boolean mEnableSetCookie;// 启用Session保持Cookie
        private boolean mEnableApiSign;// 启用参数签名
        private boolean mEnableApiResultInterceptor;//启用业务预处理
        private int mApiType;// 设置业务接口类型
        private boolean mEnableHttpCache;// 是否启用缓存
        private int mHttpCacheTime;// 缓存时间
        private String mHttpCacheFilePath;// 缓存文件路径
        private String mApiTag;// 接口请求标签
        private Object mRequest;//请求对象

        /**
         * 设置是否直接信任所有Https证书，默认仅在开发环境下信任
         */
        public Builder trustSsl(boolean trustSsl) {
            mTrustSsl = trustSsl;
            return this;
        }

        public boolean isEnableApiHeaderInterceptor() {
            return mEnableApiHeaderInterceptor;
        }

        /**
         * 设置是否启用统一请求头拦截器
         */
        public Builder setEnableApiHeaderInterceptor(boolean enableApiHeaderInterceptor) {
            mEnableApiHeaderInterceptor = enableApiHeaderInterceptor;
            return this;
        }

        public boolean isEnableSetCookie() {
            return mEnableSetCookie;
        }

        /**
         * 是否设置Cookie
         */
        public Builder setEnableSetCookie(boolean enableSetCookie) {
            mEnableSetCookie = enableSetCookie;
            return this;
        }

        public boolean isEnableApiSign() {
            return mEnableApiSign;
        }

        /**
         * 设置是否签名API参数
         */
        public Builder setEnableApiSign(boolean enableApiSign) {
            mEnableApiSign = enableApiSign;
            return this;
        }

        public boolean isEnableApiResultInterceptor() {
            return mEnableApiResultInterceptor;
        }

        /**
         * 设置是否启用业务预处理
         */
        public Builder setEnableApiResultInterceptor(boolean enableApiResultInterceptor) {
            mEnableApiResultInterceptor = enableApiResultInterceptor;
            return this;
        }

        public int getApiType() {
            return mApiType;
        }

        /**
         * 设置接口类型
         */
        public Builder setApiType(int apiType) {
            mApiType = apiType;
            return this;
        }

        public boolean isEnableHttpCache() {
            return mEnableHttpCache;
        }

        /**
         * 设置是否启用缓存拦截器
         */
        public Builder setEnableHttpCache(boolean enableHttpCache) {
            mEnableHttpCache = enableHttpCache;
            return this;
        }

        public int getHttpCacheTime() {
            return mHttpCacheTime;
        }

        /**
         * 设置文件缓存时间
         */
        public Builder setHttpCacheTime(int httpCacheTime) {
            mHttpCacheTime = httpCacheTime;
            return this;
        }

        public String getHttpCacheFilePath() {
            return mHttpCacheFilePath;
        }

        /**
         * 设置文件缓存路径
         */
        public Builder setHttpCacheFilePath(String httpCacheFilePath) {
            mHttpCacheFilePath = httpCacheFilePath;
            return this;
        }

        public String getApiTag() {
            return mApiTag;
        }

        /**
         * 设置此接口标签
         */
        public Builder setApiTag(String apiTag) {
            mApiTag = apiTag;
            return this;
        }

        public Object getRequest() {
            return mRequest;
        }

        /**
         * 设置请求对象
         */
        public Builder setRequest(Object request) {
            this.mRequest = request;
            return this;
        }

        /**
         * Copies the current values; mRequest is copied as a reference, so the config shares the
         * same request object.
         */
        public HttpClientConfig build() {
            return new HttpClientConfig(mTrustSsl, mEnableApiHeaderInterceptor,
                    mEnableSetCookie, mEnableApiSign, mEnableApiResultInterceptor, mApiType, mEnableHttpCache, mHttpCacheTime,
                    mHttpCacheFilePath, mApiTag, mRequest);
        }
    }
}
