/*
 * Builds one shared OkHttp client for all Xbase traffic, lazily on first request, with a device
 * header, retry, basic logging, no cache and 30-second timeouts.
 */
package one.library.auth.xbase;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import one.library.auth.xbase.data.network.Interceptor.BasicInterceptor;
import one.library.auth.xbase.data.network.Interceptor.RetryInterceptor;
import one.library.logger.Logger;

public class XbaseOkHttpClient {


    private static final String TAG = "XbaseAuth";
    private static volatile OkHttpClient instance;
    /**
     * Read only when the client is built; changes made after that never reach the header.
     */
    public static String DEVICE_ID = "";

    public static OkHttpClient getOkHttpClient() {
        if (instance == null) {
            synchronized (XbaseOkHttpClient.class) {
                if (instance == null) {
                    instance = initOkHttpClient();
                }
            }
        }

        return instance;
    }

    private static OkHttpClient initOkHttpClient() {

        BasicInterceptor.Builder basicInterceptorBuilder = new BasicInterceptor.Builder();
        basicInterceptorBuilder.addHeaderParam("X-Device-ID", DEVICE_ID);
        BasicInterceptor basicInterceptor = basicInterceptorBuilder.build();
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> Logger.info(TAG, message));
        // 只记录请求行和响应码，避免 token 等敏感数据进入日志
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        // Interceptors run in the order added, so the device header is set first and the retry and
        // logging interceptors see requests that already carry it.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(basicInterceptor)
                .addInterceptor(new RetryInterceptor(2))
                .addInterceptor(loggingInterceptor)
                .followRedirects(true)
                .followSslRedirects(true)
                .retryOnConnectionFailure(true)
                .cache(null)
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS);

        return builder.build();

    }

}
