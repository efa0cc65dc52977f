/*
 * Request paths for the user, auth and push APIs, each starting with /v1; the {subject} segment in
 * API_PUSH_SEND_MSG is a template placeholder to be filled per request.
 */
package one.library.auth.xbase.data.network;

public class XbaseEndPoint {

    // 推送
    public static final String API_PUSH_SEND_MSG = "/v1/push/send/{subject}";
    public static final String API_PUSH_SEND_MSG_SIGN_IN = "/v1/push/send/user/me";

    public static final String API_USER_ME = "/v1/user/me";
    public static final String API_AUTH_SIGNIN_WITH_PROVIDER = "/v1/auth/signin/with/provider";
    public static final String API_AUTH_PROVIDER_TOKEN = "/v1/auth/provider/token";
    public static final String API_USER_PROFILE = "/v1/user/profile";
    public static final String API_PUSH_CONNECT = "/v1/push/connect";
}
