/*
 * Times each call through the rest of the chain and reports the outcome to the network handler's
 * onApiResult, along with the type and tag given at construction. When the response body is
 * text-like or short, it is read once into memory and decoded to a string for the report, using
 * the same tests and charset rule as the logger. The caller then gets a rebuilt response whose
 * body is backed by those bytes. For other bodies the reported body string is null and the
 * response is returned unchanged.
 */
package one.library.network.interceptor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import one.library.network.OneNetwork;

public final class ApiResultInterceptor implements Interceptor {

    /**
     * Passed through to onApiResult untouched; this class never interprets it.
     */
    private int mApiType;
    private String mApiTag;

    public ApiResultInterceptor(final int apiType, final String apiTag) {
        this.mApiType = apiType;
        this.mApiTag = apiTag;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        final long startNs = System.nanoTime();
        final Request request = chain.request();
        final Response response = chain.proceed(request);
        final long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);
        final Response readResponse = response.newBuilder().build();
        final ResponseBody responseBody = readResponse.body();
        // Single-element array holding the decoded body; it stays null when the body is not read.
        final String[] body = new String[1];
        Response wrapResponse = response;
        // A body is read only when its type is text-like or its declared length is 1 to 4095
        // bytes.
        if (responseBody != null && (ApiLoggerInterceptor.isPlaintext(responseBody.contentType()) || ApiLoggerInterceptor.isShortContent(responseBody.contentLength()))) {
            byte[] bytes = toByteArray(responseBody.byteStream());
            MediaType contentType = responseBody.contentType();
            body[0] = new String(bytes, ApiLoggerInterceptor.getCharset(contentType));
            ResponseBody wrapBody = ResponseBody.create(responseBody.contentType(), bytes);
            Response.Builder newBuilder = response.newBuilder();
            // The original body stream has been consumed, so the caller gets a copy whose body
            // replays the same bytes.
            wrapResponse = newBuilder.body(wrapBody).build();
        }
        // The handler receives the response object returned by the chain, while the caller gets
        // wrapResponse.
        OneNetwork.getInstance().getNetworkHandler().onApiResult(mApiType, mApiTag, tookMs, body[0], request, response);
        return wrapResponse;
    }

    /**
     * 读取输入流的全部字节
     */
    private byte[] toByteArray(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(in, out);
        out.close();
        byte[] content = out.toByteArray();
        return content;
    }

    private void write(InputStream in, OutputStream out) throws IOException {
        // Copies in chunks of up to 4096 bytes until read returns -1 at end of stream.
        byte[] buffer = new byte[4096];
        int len = 0;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
