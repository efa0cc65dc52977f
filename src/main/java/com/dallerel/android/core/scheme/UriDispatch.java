/*
 * Turns an external Uri, with its launching Intent, into a jump Intent.
 */
package com.dallerel.android.core.scheme;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 外部跳转解析
 */
public interface UriDispatch {
    Intent resolveJumpIntent(Context context, Uri uri, Intent intent);
}
