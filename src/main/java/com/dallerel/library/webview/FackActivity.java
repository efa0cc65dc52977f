package com.dallerel.library.webview;

import android.app.Activity;

/**
 * Opens a page in a new browser window on behalf of a page (jsOpenNewWebview); the screen type
 * is the browser's title style.
 */
public class FackActivity {

    public static <A extends Activity> void navigation(A activity, String title, String url,
                                                       boolean showProgressBar, int screenType) {
        WebBrowserActivity.navigation(activity, title, url, showProgressBar, screenType, false,
                false, null);
    }
}
