/*
 * Carries a failure from the sign-in chain as a typed, coded record; its message, code and JSON
 * form all come from an inner Error object. The shorter constructors chain into the five-argument
 * one. OneAuth failures become type SDK and keep OneAuth's code, while the three-argument form
 * produces type XBASE.
 */
package one.library.auth.xbase;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import one.library.auth.OneAuthException;
import one.library.auth.xbase.utils.GsonUtils;

/**
 * 异常类
 */
public class XbaseAuthException extends Exception {

    public static final String XBASE_ERROR_CODE_XBASE = "50201";

    /**
     * XbaseAuth appends a suffix to this prefix; for example, 50202 plus HTTP 401 gives 50202401.
     */
    public static final String XBASE_ERROR_CODE_CLIENT = "50202";

    private final static String XBASE_ERROR_CODE = "502";

    public static class Type {
        public static String SERVER = "SERVER";
        public static String XBASE = "XBASE";
        public static String SDK = "SDK";
    }

    private Error error = null;

    public static class Error {
        @Expose
        @SerializedName("error_type")
        public String errorType = "";
        @Expose
        @SerializedName("error_code")
        public String errorCode = "";
        @Expose
        @SerializedName("error_msg")
        public String errorMessage = "";
        @Expose
        @SerializedName("error_url")
        public String errorUrl = "";
        @Expose
        @SerializedName("details")
        public List<JsonObject> details = new ArrayList<>();
    }

    /**
     * Leaves error null, so getCode, getMessage and toString all return empty strings.
     */
    private XbaseAuthException() {
    }

    public XbaseAuthException(String errorType, String errorCode, String errorMessage, String errorUrl, List<JsonObject> details) {
        super(errorMessage);
        Error errorDO = new Error();
        errorDO.errorType = errorType;
        errorDO.errorCode = errorCode;
        errorDO.errorMessage = errorMessage;
        errorDO.errorUrl = errorUrl;
        errorDO.details = details;
        error = errorDO;
    }


    public String getCode() {
        return error != null ? error.errorCode : "";
    }

    @Override
    public String getMessage() {
        // Reads the stored Error rather than Throwable's own message; after the public
        // constructors, both hold the same text.
        return error != null ? error.errorMessage : "";
    }

    public Error getError() {
        return error;
    }

    public XbaseAuthException(OneAuthException e) {
        this(Type.SDK, e.getCode(), e.getMessage(), "");
    }

    public XbaseAuthException(String errorCode, String errorMessage, String errorUrl) {
        this(Type.XBASE, errorCode, errorMessage, errorUrl);
    }

    public XbaseAuthException(String errorType, String errorCode, String errorMessage, String errorUrl) {
        // details is set to null on this path, replacing the Error's empty-list default.
        this(errorType, errorCode, errorMessage, errorUrl, null);
    }

    @Override
    public String toString() {
        // Gson JSON of the Error, using its serialized names error_type, error_code, error_msg,
        // error_url and details.
        return error != null ? GsonUtils.toJson(error) : "";
    }

}
