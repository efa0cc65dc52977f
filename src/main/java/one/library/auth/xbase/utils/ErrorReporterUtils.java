package one.library.auth.xbase.utils;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.Buffer;

/**
 * Reads request and response bodies as text for error reports; a body that cannot be read gives
 * null.
 */
public class ErrorReporterUtils {

    public static String getRequestBodyString(RequestBody requestBody) {
        try {
            Buffer buffer = new Buffer();
            // Written into a memory buffer; a one-shot body may not be readable again afterwards.
            requestBody.writeTo(buffer);
            return buffer.readUtf8();
        } catch (IOException e) {
            return null;
        }
    }

    public static String getResponseBodyString(ResponseBody responseBody) {
        try {
            // string() consumes and closes the body. A body already read throws
            // IllegalStateException, which gives null here.
            return responseBody.string();
        } catch (IOException | IllegalStateException e) {
            return null;
        }
    }
}
