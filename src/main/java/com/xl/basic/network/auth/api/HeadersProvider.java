/*
 * Callback that adds headers into the given map and returns it.
 */
package com.xl.basic.network.auth.api;

import java.util.Map;

public interface HeadersProvider {

    Map<String, String> onAcquireRequestHeaders(Map<String, String> headers);
}
