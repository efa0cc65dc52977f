/*
 * Holds the process-wide network handler and builds configured OkHttp clients for the networking
 * library. initialize sets up AndroidNetworking with a supplied or default client and the user
 * agent, then stores the handler. getClient derives each client from the library's shared client
 * and adds interceptors in a fixed order: the handler's pre hook, headers, signing, result
 * checking, logging, cache, then the handler's post hook. Error handling settings are forwarded to
 * RespErrorManager.
 */
package one.library.network;

import android.content.Context;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.internal.InternalNetworking;

import io.reactivex.Single;

import java.io.File;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import one.library.network.interceptor.ApiHeaderInterceptor;
import one.library.network.interceptor.ApiLoggerInterceptor;
import one.library.network.interceptor.ApiResultInterceptor;
import one.library.network.interceptor.ApiSignInterceptor;
import one.library.network.interceptor.NetCacheInterceptor;
import one.library.network.resolver.BaseRespObserver;
import one.library.network.resolver.IApiExceptHandler;
import one.library.network.resolver.RespErrorInterceptor;
import one.library.network.resolver.RespErrorManager;
import one.library.network.resolver.RespTransformer;
import one.library.network.ssl.SslTrustManager;
import one.library.network.util.UserAgentUtil;

public class OneNetwork {

    private OneNetworkHandler mNetworkHandler;
    private static OneNetwork sInstance;
    public static boolean sInitialized;

    public static OneNetwork getInstance() {
        if (sInstance == null) {
            // Created lazily under the class lock, rechecking inside so concurrent first calls
            // still yield one instance.
            synchronized (OneNetwork.class) {
                if (sInstance == null) {
                    sInstance = new OneNetwork();
                }
            }
        }
        return sInstance;
    }

    public OneNetworkHandler getNetworkHandler() {
        // Falls back to a no-op handler when none was set, including when initialize was given
        // null.
        if (mNetworkHandler == null) {
            mNetworkHandler = new OneNetworkDefaultHandler();
        }
        return mNetworkHandler;
    }

    /**
     * 初始化
     */
    public static void initialize(Context context, OkHttpClient okHttpClient, OneNetworkHandler networkHandler) {
        if (okHttpClient == null) {
            // A null client selects the library's default client.
            AndroidNetworking.initialize(context, InternalNetworking.getDefaultClient());
        } else {
            AndroidNetworking.initialize(context, okHttpClient);
        }
        InternalNetworking.setUserAgent(UserAgentUtil.getUserAgent());
        getInstance().mNetworkHandler = networkHandler;
        // The public flag is set only after the handler is stored.
        sInitialized = true;
    }

    /**
     * 设置失败处理,例如token过期等
     */
    public static void setApiExceptHandler(IApiExceptHandler exceptHandler) {
        RespErrorManager.getInstance().setApiExceptHandler(exceptHandler);
    }

    /**
     * 添加失败处理拦截器
     */
    public static void addRespErrorInterceptor(RespErrorInterceptor interceptor) {
        RespErrorManager.getInstance().addRespErrorInterceptor(interceptor);
    }

    /**
     * 移除失败处理拦截器
     */
    public static void removeRespErrorInterceptor(RespErrorInterceptor interceptor) {
        RespErrorManager.getInstance().removeRespErrorInterceptor(interceptor);
    }

    /**
     * 获取默认的客户端
     */
    public static OkHttpClient getClient() {
        return getClient(null);
    }

    /**
     * 获取客户端
     */
    public static OkHttpClient getClient(HttpClientConfig config) {
        OkHttpClient.Builder builder = InternalNetworking.getClient().newBuilder();

        // A null config takes the Builder defaults: header interceptor on, SSL trust from isDev,
        // everything else off.
        if (config == null) {
            config = new HttpClientConfig.Builder().build();
        }

        // 信任所有证书
        if (config.isTrustSsl()) {
            SslTrustManager.trustAll(builder);
        }

        // The pre hook runs before any library interceptor is added, so interceptors it adds run
        // ahead of them; OkHttp runs application interceptors in the order added.
        getInstance().getNetworkHandler().onPreInterceptor(builder, config.getApiType(), config.getApiTag(), config.getRequest());

        // 统一请求头
        if (config.isEnableSetCookie()) {
            builder.addInterceptor(new ApiHeaderInterceptor(config.isEnableSetCookie()));
        } else if (config.isEnableApiHeaderInterceptor()) {
            builder.addInterceptor(new ApiHeaderInterceptor(false));
        }

        // 统一签名
        if (config.isEnableApiSign()) {
            builder.addInterceptor(new ApiSignInterceptor());
        }

        //  接口预判
        if (config.isEnableApiResultInterceptor()) {
            builder.addInterceptor(new ApiResultInterceptor(config.getApiType(), config.getApiTag()));
        }

        // 日志拦截器
        ApiLoggerInterceptor loggerInterceptor = new ApiLoggerInterceptor();
        builder.addInterceptor(loggerInterceptor);

        // HttpCache
        if (config.isEnableHttpCache() && config.getHttpCacheFilePath() != null) {
            // 30 * 1024 * 1024 caps the disk cache at 31457280 bytes.
            builder.cache(new Cache(new File(config.getHttpCacheFilePath()), 30 * 1024 * 1024));
            NetCacheInterceptor cacheInterceptor = new NetCacheInterceptor(config.getHttpCacheTime());
            builder.addInterceptor(cacheInterceptor);
        }

        // The post hook sees every library interceptor already added, so interceptors it adds run
        // after them.
        getInstance().getNetworkHandler().onAfterInterceptor(builder, config.getApiType(), config.getApiTag(), config.getRequest());

        return builder.build();
    }

    /**
     * 返回转化工具
     */
    public static <R> RespTransformer<R> getTransformer() {
        return RespTransformer.newInstance();
    }

    /**
     * 执行Request
     */
    public static <R> void execute(Single<R> source, BaseRespObserver<R> observer) {
        source.subscribe(observer);
    }

}
