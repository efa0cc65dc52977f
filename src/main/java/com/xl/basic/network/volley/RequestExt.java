/*
 * Declares header-adding methods that take one key and value, a list of pairs, a map, or a single
 * string.
 */
package com.xl.basic.network.volley;

import androidx.core.util.Pair;

import java.util.List;
import java.util.Map;

public interface RequestExt {

	void putHeader(String key, String value);

	void putHeaders(List<Pair<String, String>> headers);

	void putHeaders(String headers);

	void putHeaders(Map<String,String> headers);
}
