/*
 * Asks the ConnectivityManager obtained through ApplicationManager. A missing service, no active
 * network, or an active network that is not yet connected all give false.
 */
package one.library.framework.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import one.library.framework.ApplicationManager;

public class NetworkUtils {
    private NetworkUtils() {
    }

    /**
     * Whether the application's active network is connected; needs {@link one.library.framework.FrameworkLibs#init}.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = ApplicationManager.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
