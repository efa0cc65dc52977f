/*
 * Reads query parameters from a game link URI. isLandscape treats a link as landscape unless its
 * "landscape" parameter is exactly "0".
 */
package com.dallerel.android.core.games.webview;

import android.net.Uri;
import android.text.TextUtils;

public class GameLinkInfo {
    private Uri uri;
    /**
     * The URI must not be null, because the getters call it directly.
     */
    public GameLinkInfo(Uri uri) {
        this.uri = uri;
    }

    public String getString(String name) {
        return uri.getQueryParameter(name);
    }

    /**
     * Example: "?level=5" gives 5; a missing, empty or non-numeric value such as "abc" gives
     * defaultValue.
     */
    public int getInt(String name, int defaultValue) {
        String value = uri.getQueryParameter(name);
        if (!TextUtils.isEmpty(value) && value != null) {
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    /**
     * A null URI, a missing parameter and any other value such as "2" all give true.
     */
    public static boolean isLandscape(Uri uri) {
        if (uri == null) {
            return true;
        }
        String value = uri.getQueryParameter("landscape");
        if ("0".equals(value)) {
            return false;
        } else if ("1".equals(value)) {
            return true;
        }
        return true;
    }

    public static boolean isLandscape(String url) {
        if (url == null) {
            return true;
        }

        return isLandscape(Uri.parse(url));
    }
}
