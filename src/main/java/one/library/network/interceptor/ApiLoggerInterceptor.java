/*
 * Logs each request and its response through the network handler or Android Log, then hands the
 * response back to the caller. The request text is built before the call proceeds and the response
 * text after, with the elapsed time, and the two are printed as one message. When a response body
 * is text-like or short, the whole body is read into memory for the log and the response is
 * rebuilt around those bytes, because the original stream can be read only once. The print level,
 * fixed in the constructor, decides whether headers and bodies are included and whether cookie
 * headers are masked.
 */
package one.library.network.interceptor;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;

import okio.Buffer;

import one.library.network.OneNetwork;
import one.library.network.util.OneNetworkField;

/**
 * 描述: Api网络请求Log拦截器
 */
public final class ApiLoggerInterceptor implements Interceptor {

    /**
     * Fallback charset for both request and response bodies when the content type names none.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String DEFAULT_TAG = "OkHttp";

    // 日志打印等级
    private volatile Level mPrintLevel = Level.NONE;
    /**
     * Tag passed to the handler and to Android Log; the handler's LOG_TAG field or "OkHttp" when
     * that field is empty.
     */
    private String mLogTag;

    /**
     * Each level below NONE adds to the previous one; PROTECTION logs the same as BODY but
     * replaces Cookie and Set-Cookie values with "******".
     */
    public enum Level {
        NONE,  //没有日志
        BASIC, //基础日志，只有一些基本信息
        HEADERS, //请求头和响应头
        BODY,  //全部日志
        PROTECTION //保护日志，和全部一样，但是会隐藏Cookie
    }

    public ApiLoggerInterceptor() {
        // The constructor is the only place the level is set, so an instance logs at BODY in
        // development and PROTECTION otherwise.
        if (OneNetwork.getInstance().getNetworkHandler().isDev()) {
            setPrintLevel(Level.BODY);
        } else {
            setPrintLevel(Level.PROTECTION);
        }
        String logTag = OneNetwork.getInstance().getNetworkHandler().getFieldString(OneNetworkField.LOG_TAG);
        mLogTag = TextUtils.isEmpty(logTag) ? DEFAULT_TAG : logTag;
    }

    private void setPrintLevel(Level level) {
        if (level == null) {
            throw new NullPointerException();
        }
        mPrintLevel = level;
    }

    /**
     * 设置Log
     */
    private void printLog(int level, String message, Exception e) {
        // If the handler reports that it printed the message, nothing is written here; otherwise
        // output goes to Android Log only in development, so outside development an unhandled
        // message is dropped.
        if (OneNetwork.getInstance().getNetworkHandler().printLog(mLogTag, level, message, e)) {
            return;
        }
        if (OneNetwork.getInstance().getNetworkHandler().isDev()) {
            //DEBUG
            switch (level) {
                case Log.VERBOSE:
                    Log.v(mLogTag, message);
                    break;
                case Log.INFO:
                    Log.i(mLogTag, message);
                    break;
                case Log.DEBUG:
                    Log.d(mLogTag, message);
                    break;
                case Log.WARN:
                    Log.w(mLogTag, message);
                    break;
                case Log.ERROR:
                    Log.e(mLogTag, message);
                    break;
                // Any value other than the five Log priorities is logged at INFO.
                default:
                    Log.i(mLogTag, message);
                    break;
            }
            // The stack trace is printed only on this development path.
            if (e != null) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // NONE skips all log building and passes the request through untouched.
        if (mPrintLevel == Level.NONE) {
            return chain.proceed(request);
        }
        StringBuilder stringBuilder = new StringBuilder();
        // Built before proceeding so the request half of the log is available even if the call
        // throws.
        stringBuilder.append(logForRequest(request, chain.connection())).append("\n");
        final long startNs = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (Exception e) {
            // On failure the request text plus the exception is printed and the same exception is
            // rethrown, so callers still see the error.
            printLog(Log.INFO, stringBuilder.append("<-- HTTP FAILED: ").append(e).toString(), null);
            throw e;
        }
        // Elapsed time covers everything after this interceptor in the chain, including the
        // network round trip.
        final long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);
        final ResponseWithLog responseWithLog = logForResponse(response, tookMs);
        printLog(Log.INFO, stringBuilder.append(responseWithLog.mLogMessage).toString(), null);
        // May be a rebuilt response whose body is backed by the bytes already read for logging.
        return responseWithLog.mResponse;
    }

    /**
     * 获取请求的Log内容
     */
    private String logForRequest(Request request, Connection connection) {
        //是否隐藏cookie
        boolean mHideCookie = mPrintLevel == Level.PROTECTION;
        // logBody is only checked inside the logHeaders block; every level that logs bodies also
        // logs headers.
        boolean logBody = mPrintLevel == Level.BODY || mPrintLevel == Level.PROTECTION;
        boolean logHeaders = (mPrintLevel == Level.BODY || mPrintLevel == Level.PROTECTION || mPrintLevel == Level.HEADERS);
        RequestBody requestBody = request.body();
        boolean hasRequestBody = requestBody != null;
        // Without a connection (when installed as an application interceptor) the protocol is
        // shown as HTTP/1.1.
        Protocol protocol = connection != null ? connection.protocol() : Protocol.HTTP_1_1;
        StringBuilder stringBuilder = new StringBuilder();
        try {
            stringBuilder.append("--> ");//start
            stringBuilder.append(request.method()).append(" ");
            stringBuilder.append(request.url()).append(" ");
            stringBuilder.append(protocol).append("\n");
            if (logHeaders) {
                if (hasRequestBody) {
                    // Request body headers are only present when installed as a network interceptor. Force
                    // them to be included (when available) so there values are known.
                    if (requestBody.contentType() != null) {
                        stringBuilder.append("\t").append("Content-Type: ").append(requestBody.contentType()).append("\n");
                    }
                    // A length of -1 means unknown and is omitted.
                    if (requestBody.contentLength() != -1) {
                        stringBuilder.append("\t").append("Content-Length: ").append(requestBody.contentLength()).append("\n");
                    }
                }
                Headers headers = request.headers();
                boolean hasHasCookie = false;
                for (int i = 0, count = headers.size(); i < count; i++) {
                    String name = headers.name(i);
                    // Under PROTECTION the Cookie header name stays visible but its value is
                    // masked.
                    if (mHideCookie && "Cookie".equalsIgnoreCase(name)) {
                        stringBuilder.append("\t").append(name).append(": ******").append("\n");
                        hasHasCookie = true;
                        continue;
                    }
                    // Skip headers from the request body as they are explicitly logged above.
                    if (!"Content-Type".equalsIgnoreCase(name) && !"Content-Length".equalsIgnoreCase(name)) {
                        stringBuilder.append("\t").append(name).append(": ").append(headers.value(i)).append("\n");
                        hasHasCookie = true;
                    }
                }
                if (hasHasCookie) {
                    // Marks the end of the header list whenever at least one header line was
                    // written.
                    stringBuilder.append("\t").append("***").append("\n");
                }
                if (logBody && hasRequestBody) {
                    // Only text-like bodies are written out; anything else gets a placeholder so
                    // binary data never reaches the log.
                    if (isPlaintext(requestBody.contentType())) {
                        String bodyString = bodyToString(request);
                        if (!TextUtils.isEmpty(bodyString)) {
                            stringBuilder.append(bodyString).append("\n");
                        }
                    } else {
                        stringBuilder.append("\t").append("body: maybe [binary body], omitted!").append("\n");
                    }
                }
            }
        } catch (Exception e) {
            printLog(Log.ERROR, "NET ERROR", e);
        } finally {
            // Runs even after an exception, so every request log ends with the END marker and the
            // method.
            stringBuilder.append("--> END ").append(request.method());
        }
        return stringBuilder.toString();
    }

    /**
     * 获取响应的Log内容
     */
    private ResponseWithLog logForResponse(Response response, long tookMs) {
        ResponseWithLog responseWithLog = new ResponseWithLog();
        // Defaults to the original response so the caller gets it unchanged whenever the body is
        // not read below.
        responseWithLog.mResponse = response;
        Response newResponse = response.newBuilder().build();
        ResponseBody responseBody = newResponse.body();
        //是否隐藏cookie
        boolean mHideCookie = mPrintLevel == Level.PROTECTION;
        boolean logBody = mPrintLevel == Level.BODY || mPrintLevel == Level.PROTECTION;
        boolean logHeaders = (mPrintLevel == Level.BODY || mPrintLevel == Level.PROTECTION || mPrintLevel == Level.HEADERS);
        StringBuilder stringBuilder = new StringBuilder();
        try {
            stringBuilder.append("<-- ");//start
            stringBuilder.append(newResponse.code()).append(" ");
            stringBuilder.append(newResponse.message()).append(" ");
            stringBuilder.append(newResponse.request().url()).append(" ");
            stringBuilder.append("(").append(tookMs).append("ms）").append("\n");
            if (logHeaders) {
                Headers headers = newResponse.headers();
                boolean hasHasCookie = false;
                for (int i = 0, count = headers.size(); i < count; i++) {
                    String name = headers.name(i);
                    // Response masking also covers Set-Cookie, which servers use to send cookies
                    // back.
                    if (mHideCookie && ("Cookie".equalsIgnoreCase(name) || "Set-Cookie".equalsIgnoreCase(name))) {
                        stringBuilder.append("\t").append(headers.name(i)).append(": ******").append("\n");
                        hasHasCookie = true;
                        continue;
                    }
                    stringBuilder.append("\t").append(headers.name(i)).append(": ").append(headers.value(i)).append("\n");
                    hasHasCookie = true;
                }
                if (hasHasCookie) {
                    stringBuilder.append("\t").append("***").append("\n");
                }
                if (logBody && HttpHeaders.hasBody(newResponse) && responseBody != null) {
                    // A body is read when its type is text-like or its declared length is between
                    // 1 and 4095 bytes; an unknown length (-1) with a binary type is not read.
                    if (isPlaintext(responseBody.contentType()) || isShortContent(responseBody.contentLength())) {
                        byte[] bytes = toByteArray(responseBody.byteStream());
                        MediaType contentType = responseBody.contentType();
                        String body = new String(bytes, getCharset(contentType));
                        stringBuilder.append("\t").append("body:").append(body).append("\n");
                        // The original stream has now been consumed, so a new body is made from
                        // the same bytes and content type and put on a rebuilt response for the
                        // caller.
                        ResponseBody wrapBody = ResponseBody.create(responseBody.contentType(), bytes);
                        Response.Builder newBuilder = response.newBuilder();
                        responseWithLog.mResponse = newBuilder.body(wrapBody).build();
                    } else {
                        stringBuilder.append("\t").append("body: maybe [binary body], omitted!").append("\n");
                    }
                }
            }
        } catch (Exception e) {
            printLog(Log.ERROR, "NET ERROR", e);
        } finally {
            // Runs even after an exception, so the response log always ends with this marker.
            stringBuilder.append("<-- END HTTP");
        }
        responseWithLog.mLogMessage = stringBuilder.toString();
        return responseWithLog;
    }

    private String bodyToString(Request request) {
        try {
            // Returns null for a missing body or on any error; the caller then adds no body line.
            Request copy = request.newBuilder().build();
            RequestBody requestBody = copy.body();
            if (requestBody == null) {
                return null;
            }
            Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);
            // Serializes the body into a buffer and decodes it with the body's charset, so a JSON
            // body without a charset parameter is read as UTF-8.
            return "\t" + "body:" + buffer.readString(getCharset(requestBody.contentType()));
        } catch (Exception e) {
            printLog(Log.ERROR, "NET ERROR", e);
            return null;
        }
    }

    /**
     * 读取输入流的全部字节
     */
    private byte[] toByteArray(InputStream in) throws IOException {
        // Reads the stream to its end fully in memory; there is no size limit here.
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

    /**
     * An object to pass around a response with a log message.
     */
    private static final class ResponseWithLog {
        private Response mResponse;
        private String mLogMessage;
    }

    /**
     * Returns true if the media type is text or a text-like subtype (form, json, xml, html).
     */
    static boolean isPlaintext(MediaType mediaType) {
        if (mediaType == null) {
            return false;
        }
        if (mediaType.type() != null && mediaType.type().equals("text")) {
            return true;
        }
        String subtype = mediaType.subtype();
        if (subtype != null) {
            // Subtype matching is case-insensitive and by substring, so "vnd.api+json" and
            // "xhtml+xml" also match.
            subtype = subtype.toLowerCase();
            if (subtype.contains("x-www-form-urlencoded") ||
                    subtype.contains("json") ||
                    subtype.contains("xml") ||
                    subtype.contains("html")) {
                return true;
            }
        }
        return false;
    }

    static boolean isShortContent(long mByteCount) {
        // True only for 1 to 4095 bytes: -1 (unknown) and 0 give false, 4095 gives true, 4096
        // gives false.
        return mByteCount > 0 && mByteCount < (1024 * 4);
    }

    static Charset getCharset(MediaType contentType) {
        // Uses the content type's charset parameter when present, so "application/json;
        // charset=GBK" decodes as GBK; a missing type or parameter gives UTF-8.
        Charset charset = contentType != null ? contentType.charset(UTF8) : UTF8;
        if (charset == null) {
            charset = UTF8;
        }
        return charset;
    }
}
