package com.dallerel.library.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the phone dialer for tel: links of web pages.
 */
public class AndroidUtils {

    /**
     * Opens the dialer on a tel: uri; false when there is no context or no dialer.
     */
    public static boolean openTelDial(Context context, Uri uri) {
        if (context == null || uri == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the dialer on a bare phone number.
     */
    public static boolean openTelDial(Context context, String number) {
        return openTelDial(context, Uri.fromParts("tel", number, null));
    }
}
