package com.xl.basic.web.jsbridge;

import android.text.TextUtils;

import com.xl.basic.coreutils.misc.UriUtil;

public class JsUtils {
  public static final String JAVASCRIPT_SCHEME_PREFIX = "javascript:";

  /**
   * Treats empty, "null" and "undefined" in any letter case alike, since values coming back from
   * js often carry these as text.
   */
  public static boolean isUndefinedOrNull(String text) {
    return TextUtils.isEmpty(text) || "null".equalsIgnoreCase(text) || "undefined".equalsIgnoreCase(text);
  }

  /**
   * True when the url is on the host of the page that the bridge shows: a page gets the web
   * cookies of its own host only.
   */
  public static boolean isPageHost(JsBaseBridge bridge, String url) {
    JsWebView webView = bridge == null ? null : bridge.getJsWebView();
    String pageHost = webView == null ? null : UriUtil.getUrlHost(webView.getUrl());
    return !TextUtils.isEmpty(pageHost) && pageHost.equalsIgnoreCase(UriUtil.getUrlHost(url));
  }

  /**
   * Escapes single quotes and backslashes so the text can be placed inside a single-quoted js string.
   **/
  public static String jsQuoteEscape(final String stringOrNull) {
    if (TextUtils.isEmpty(stringOrNull)) {
      return "";
    }
    // Returns the same instance when nothing needs escaping, avoiding a copy.
    if (!stringOrNull.contains("\\") && !stringOrNull.contains("\'")) {
      return stringOrNull;
    }

    int sizeNeeded = stringOrNull.length();

    // Pre-size the buffer: long strings count the escaped characters first, short ones get a fixed extra room.
    final int arbitraryBufferIncrement = 31;
    // For 4096 chars or more the extra room is exact, then rounded up to a multiple of 16; e.g.
    // 5000 chars with 3 quotes gives 5003+15=5018, floored to 5008.
    if (sizeNeeded >= 4096) {
      for (int i = 0; i < stringOrNull.length(); ++i) {
        if ("\'\\".indexOf(stringOrNull.charAt(i)) != -1) {
          sizeNeeded++;
        }
      }
      sizeNeeded += 15;
      sizeNeeded = sizeNeeded / 16 * 16;
    } else {
      // Short strings get 31 extra before flooring to 16, so at least 16 escapes fit without
      // regrowth; e.g. length 10 gives 41, then 32.
      sizeNeeded += arbitraryBufferIncrement;
      sizeNeeded = sizeNeeded / 16 * 16;
    }
    StringBuilder sb = new StringBuilder(sizeNeeded);

    for (int index = 0; index < stringOrNull.length(); ++index) {
      final char ch = stringOrNull.charAt(index);
      if ("\'\\".indexOf(ch) != -1) {
        sb.append("\\").append(ch);
      } else {
        sb.append(ch);
      }
    }
    return sb.toString();
  }
}
