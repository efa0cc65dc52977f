// Stand-in for the com.xovs.common account/pay SDK, which no registry serves (used by one.library.xlsdk).
// Only the members the code calls. There is no account service here: sign-in answers "no account", pay answers unpaid.
package com.xovs.common.base;

public class XLLog {
    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }
}
