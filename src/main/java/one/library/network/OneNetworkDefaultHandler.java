package one.library.network;

import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import one.library.network.util.OneNetworkField;

/**
 * Supplies the handler OneNetwork uses when none was set: every query returns false or null and
 * every hook does nothing, so the network layer runs without app-specific behaviour.
 */
public class OneNetworkDefaultHandler implements OneNetworkHandler {

    @Override
    public boolean isDev() {
        // Returning false makes HttpClientConfig.Builder default to not trusting all certificates.
        return false;
    }

    @Override
    public Map<String, String> configHosts() {
        return null;
    }

    @Override
    public void onAfterInterceptor(OkHttpClient.Builder builder, int apiType, String apiTag, Object request) {
    }

    @Override
    public void onPreInterceptor(OkHttpClient.Builder builder, int apiType, String apiTag, Object request) {
    }

    @Override
    public String apiSignHash(String content) {
        return null;
    }

    @Override
    public void onApiResult(int apiType, String apiTag, long costTime, String url, Request request, Response response) {
    }

    @Override
    public String getAnErrorTips(String errorCode) {
        return null;
    }

    @Override
    public String getFieldString(OneNetworkField field) {
        return null;
    }

    @Override
    public boolean printLog(String tag, int priority, String log, Exception e) {
        return false;
    }
}
