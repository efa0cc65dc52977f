/*
 * A link span that draws its text in a settable color without an underline and, when tapped, opens
 * its URL through GameBrowserUtil.gotoBrowser.
 */
package com.dallerel.android.core.account.login

import android.text.TextPaint
import android.text.TextUtils
import android.text.style.URLSpan
import android.view.View

import com.dallerel.android.core.games.webview.GameBrowserUtil

/**
 * Creates URLSpan with custom color and without underline
 */
class URLSpanNoUnderline(url: String?, var accentColor: Int) : URLSpan(url) {
    override fun updateDrawState(ds: TextPaint) {
        ds.color = accentColor
        ds.isUnderlineText = false
    }

    override fun onClick(widget: View) {
        // Tapping a link with a null or empty URL does nothing.
        if (TextUtils.isEmpty(url)) {
            return
        }
        try {
            GameBrowserUtil.gotoBrowser(widget.context, url, 1, "")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
