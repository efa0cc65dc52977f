/*
 * Writes debug messages to Logcat only while BigFunSDK.isDebug is set; a null message is logged as
 * "null".
 */
package unnamed;

import android.util.Log;

import com.bigfun.tm.BigFunSDK;

public class BigFunLog {

    public static void logDebug(final String message) {
        if (!BigFunSDK.isDebug) {
            return;
        }
        Log.d("BigFunSDK>>>>", message + "");
    }
}
