package com.xl.basic.web.webview.core;

import com.xl.basic.coreutils.crypto.HashUtils;

import java.util.Map;
import java.util.TreeMap;

/**
 * Helpers for the results the app-base JS interface hands to pages.
 */
public class JsInterfaceHelper {

    /**
     * Adds "verify": the MD5 hex of the entries as "key=value" sorted by key and joined with "&",
     * so a page can check the data it was given arrived whole. Returns the same map.
     */
    public static Map<String, Object> generateAndAddVerify(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        // The sorted copy fixes the order, e.g. {b=2, a=1} gives "a=1&b=2". A null key throws
        // here, and a null value is hashed as "null".
        for (Map.Entry<String, Object> entry : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        // An earlier "verify" entry is part of the hashed string before it is overwritten.
        params.put("verify", HashUtils.md5(sb.toString()));
        return params;
    }
}
