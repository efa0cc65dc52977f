package one.library.network;

import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import one.library.network.util.OneNetworkField;

/**
 * Lets the app plug an environment flag, host map, signing hash, error texts, field strings,
 * logging and client-building hooks into the network layer.
 */
public interface OneNetworkHandler {

    boolean isDev();

    Map<String, String> configHosts();

    /**
     * getClient passes the config's apiType and apiTag into pathId and path.
     */
    void onAfterInterceptor(OkHttpClient.Builder builder, int pathId, String path, Object request);

    void onPreInterceptor(OkHttpClient.Builder builder, int pathId, String path, Object request);

    String apiSignHash(String url);

    void onApiResult(int apiType, String apiTag, long costTime, String url, Request request, Response response);

    String getAnErrorTips(String errorCode);

    String getFieldString(OneNetworkField type);

    boolean printLog(String tag, int priority, String log, Exception e);
}
