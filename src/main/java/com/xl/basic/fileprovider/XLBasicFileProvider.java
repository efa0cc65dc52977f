/*
 * Builds Uris for files. On Android N and later it uses FileProvider with an authority made from
 * the app's package name. Earlier versions get a plain file Uri. The authority is computed once
 * and cached in a static field.
 */
package com.xl.basic.fileprovider;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;

public class XLBasicFileProvider extends FileProvider {
    public static final String AUTHORITIES_SUFFIX=".XLBasicFileProvider";

    private static String sMyAuthorities;

    public static Uri getUriForFile(Context context, File file) {
        Uri uri;
        // From API 24, file Uris can no longer be passed to other apps, so a content Uri is built
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, myAuthorities(context), file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    public static String myAuthorities(Context context) {
        // Caches after the first call. For example, package com.example.app gives
        // com.example.app.XLBasicFileProvider.
        if (TextUtils.isEmpty(sMyAuthorities)) {
            sMyAuthorities = context.getPackageName()+ AUTHORITIES_SUFFIX;
        }
        return sMyAuthorities;
    }
}
