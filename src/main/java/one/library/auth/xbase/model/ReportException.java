/*
 * Collects an error's details for the error reporter: the stack trace, request and response
 * headers and bodies, and free-form extras. It is a plain data holder, not a Throwable, and Gson
 * serializes its exposed fields under camelCase keys. Callers create it with the failure, then
 * call the add methods, which skip null arguments.
 */
package one.library.auth.xbase.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import one.library.auth.xbase.utils.ErrorReporterUtils;

public class ReportException {

    @SerializedName(value = "requestHeaders")
    @Expose
    private List<String> requestHeaders = new ArrayList<>();

    @SerializedName(value = "requestBody")
    @Expose
    private String requestBody;

    @SerializedName(value = "responseHeaders")
    @Expose
    private List<String> responseHeaders = new ArrayList<>();

    @SerializedName(value = "responseBody")
    @Expose
    private String responseBody;

    @SerializedName(value = "exception")
    @Expose
    private String exception;

    @SerializedName(value = "extras")
    @Expose
    private Map<String, String> extras = new HashMap<>();


    public ReportException(Exception e) {
        if (e != null) {
            // Keeps only the stack frames, not the exception type or message, e.g.
            // "[a.B.run(B.java:10), ...]"; a null exception is stored as the text "null".
            this.exception = Arrays.toString(e.getStackTrace());
        } else {
            this.exception = "null";
        }
    }

    public ReportException(String exception) {
        if (exception != null) {
            this.exception = exception;
        } else {
            this.exception = "null";
        }
    }

    /**
     * Appends one "Name: value" line per distinct header name; OkHttp's get returns the last
     * value, so a repeated header keeps only its last one. Repeated calls keep adding to the list.
     */
    public void addRequestHeaders(Headers headers) {
        if (headers != null && headers.size() > 0) {
            for (String s : headers.names()) {
                this.requestHeaders.add(s + ": " + headers.get(s));
            }
        }
    }

    /**
     * A later call overwrites the stored body; ErrorReporterUtils does the conversion to text.
     */
    public void addRequestBody(RequestBody requestBody) {
        if (requestBody != null) {
            this.requestBody = ErrorReporterUtils.getRequestBodyString(requestBody);
        }
    }

    public void addRequest(Request request) {
        if (request != null) {
            addRequestHeaders(request.headers());
            addRequestBody(request.body());
        }
    }

    public void addResponseHeaders(Headers headers) {
        if (headers != null && headers.size() > 0) {
            for (String s : headers.names()) {
                this.responseHeaders.add(s + ": " + headers.get(s));
            }
        }
    }

    public void addResponseBody(ResponseBody responseBody) {
        if (responseBody != null) {
            this.responseBody = ErrorReporterUtils.getResponseBodyString(responseBody);
        }
    }

    public void addResponse(Response response) {
        if (response != null) {
            addResponseHeaders(response.headers());
            addResponseBody(response.body());
        }
    }

    /**
     * A repeated key replaces its earlier value.
     */
    public void addExtrasItem(String key, String value) {
        this.extras.put(key, value);
    }
}
