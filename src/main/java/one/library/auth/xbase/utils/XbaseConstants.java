/*
 * Groups four public string constants used as fixed keys; changing a value makes it refer to a
 * different key.
 */
package one.library.auth.xbase.utils;

public class XbaseConstants {
    public static final String SP_XBASE = "SP_XBASE_STORAGE";
    public static final String SP_XBASE_USER_PROFILE = "XBASE_USER_PROFILE";
    public static final String SP_XBASE_CONFIG = "XBASE_CONFIG";
    public static final String SP_LAST_TOKEN_REFRESH = "SP_LAST_TOKEN_REFRESH";
}
