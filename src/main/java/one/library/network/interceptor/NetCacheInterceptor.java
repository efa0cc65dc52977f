package one.library.network.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Lets the HTTP cache keep responses for the configured number of seconds, whatever caching
 * headers the server sent.
 */
public class NetCacheInterceptor implements Interceptor {

    private final int mCacheTime;

    public NetCacheInterceptor(int cacheTime) {
        mCacheTime = cacheTime;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        return response.newBuilder()
                .removeHeader("Pragma")
                .header("Cache-Control", "public, max-age=" + mCacheTime)
                .build();
    }
}
