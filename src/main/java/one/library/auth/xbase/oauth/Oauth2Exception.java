/*
 * Wraps an OAuth2-style error object (code, description, URI path, details) in a checked
 * exception, so parsed server error bodies and locally built failures share one shape. The
 * constructors fill Error from a code and description, from a parsed body, or from a single
 * message. getMessage prefers the description, toString serializes Error to JSON, and getDetailAs
 * parses one details entry into a type the caller chooses.
 */
package one.library.auth.xbase.oauth;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import one.library.auth.xbase.utils.GsonUtils;

public class Oauth2Exception extends Exception {

    /**
     * Set by every constructor except the no-argument one, which the getters below rely on.
     */
    private Error error;

    public String getError() {
        return error.error;
    }

    public String getErrorDescription() {
        return error.errorDescription;
    }

    public List<JsonObject> getErrorDetails() {
        return error.details;
    }

    public String getErrorURI() {
        return error.errorUri;
    }

    public Oauth2Exception(String errorCode, String errorDescription) {
        super(errorDescription);
        error = new Error();
        error.error = errorCode;
        error.errorDescription = errorDescription;
    }

    public Oauth2Exception(String errorCode, String errorDescription, String errorUri) {
        this(errorCode, errorDescription);
        String errorPath = errorUri.startsWith("/") ? errorUri : getURLPath(errorUri);
        error.errorUri = errorPath;
    }

    public Oauth2Exception(Error error) {
        super(error.error);
        this.error = error;
    }

    /**
     * The message serves as both the exception message and the error code; the description stays
     * null, so getMessage falls back to the message.
     */
    public Oauth2Exception(String message) {
        super(message);
        error = new Error();
        error.error = message;
    }
    public Oauth2Exception() {}

    protected Oauth2Exception ErrorURI(String value) {
        String errorPath = value.startsWith("/") ? value : getURLPath(value);
        error.errorUri = errorPath;
        return this;
    }

    @Override
    public String toString() {
        return GsonUtils.toJson(error);
    }

    @Override
    public String getMessage() {
        return error.errorDescription != null ? error.errorDescription : super.getMessage();
    }

    public <T> T getDetail(Class<T> tClass) {
        return getDetailAs(0, tClass);
    }

    /**
     * Returns null when there are no details or the index is past the end; for example, with one
     * detail, index 1 gives null.
     */
    public <T> T getDetailAs(int index, Class<T> tClass) {
        if (error != null && error.details != null) {
            if (error.details.size() <= index) {
                return null;
            } else {
                return GsonUtils.fromJson(error.details.get(index).toString(), tClass);
            }
        } else {
            return null;
        }
    }

    /**
     * A malformed URL prints its stack trace and yields null instead of throwing.
     */
    private static String getURLPath(String value) {
        URL aURL = null;
        try {
            aURL = new URL(value);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return aURL == null ? null : aURL.getPath();
    }

    /**
     * The field names map to the snake_case keys of the JSON error body through SerializedName.
     */
    public static class Error {
        @SerializedName("error")
        String error;
        @SerializedName("error_description")
        String errorDescription;
        @SerializedName("error_uri")
        String errorUri;
        @SerializedName("details")
        List<JsonObject> details;
    }
}
