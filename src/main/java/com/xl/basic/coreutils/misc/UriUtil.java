/*
 * Static helpers for URL text: charset-based form encoding and decoding, percent-encoding through
 * PercentEncoding, a decoding fallback that tries several charsets, HTTP header and query-string
 * splitting, query appending that keeps any fragment last, and URL comparison after adding a
 * trailing slash to bare http(s) hosts. Most methods swallow failures and return null, an empty
 * string or the input instead of throwing. The append path builds the query with joinQueryParams,
 * then hands it to appendQueryString to choose the separator. Thunder URL calls are passed
 * straight through to ThunderUrl.
 */
package com.xl.basic.coreutils.misc;

import android.net.Uri;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.xl.basic.coreutils.encoding.PercentEncoding;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class UriUtil {

    @SuppressWarnings("all") private static final String ISO_8859_1 = "ISO-8859-1";
    @SuppressWarnings("all") private static final String UTF_16 = "UTF-16";
    @SuppressWarnings("all") private static final String GBK = "GBK";
    @SuppressWarnings("all") private static final String UTF_8 = "UTF-8";

    /**
     * Form-encodes with the given charset via URLEncoder, so a space becomes '+'. Returns null for
     * null input or when encoding throws, for example on an unknown charset name.
     */
    public static String urlEncode(String input, String enc) {
        if (input != null) {
            try {
                return URLEncoder.encode(input, enc);
            } catch (Exception e) {
                //NOP
            }
        }
        return null;
    }

    public static String urlEncode(String input) {
        return urlEncode(input, UTF_8);
    }

    /**
     * Returns null for null input or when URLDecoder throws, such as on an unknown charset or a
     * malformed '%' escape.
     */
    public static String urlDecode(String input, String enc) {
        if (input != null) {
            try {
                return URLDecoder.decode(input, enc);
            } catch (Exception e) {
                //NOP
            }
        }
        return null;
    }

    public static String urlDecode(String input) {
        return urlDecode(input, UTF_8);
    }

    /**
     * Null or empty input comes back unchanged. An UnsupportedEncodingException from
     * PercentEncoding yields null after the trace is printed.
     */
    public static String encodeURIComponent(String component, String enc) {
        if (TextUtils.isEmpty(component)) {
            return component;
        }
        String encodedUrl;
        try {
            encodedUrl = PercentEncoding.encode(component, enc);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            encodedUrl = null;
        }
        return encodedUrl;
    }

    public static String encodeURIComponent(String component) {
        return encodeURIComponent(component, UTF_8);
    }

    public static String decodeURIComponent(String component, String enc) {
        if (TextUtils.isEmpty(component)) {
            return component;
        }
        String decodedUrl;
        try {
            decodedUrl = PercentEncoding.decode(component, enc);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            decodedUrl = null;
        }
        return decodedUrl;
    }

    /**
     * Uses the charset fallback in decodeURLEncoding rather than UTF-8 alone, so text without '%'
     * is returned unchanged.
     */
    public static String decodeURIComponent(String component) {
        return decodeURLEncoding(component);
    }

    /**
     * Follows the same pattern as encodeURIComponent: null or empty input passes through and a
     * failure gives null, but no charset can be chosen.
     */
    public static String encodeURI(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return uri;
        }
        String encodedUrl;
        try {
            encodedUrl = PercentEncoding.encodeURI(uri);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            encodedUrl = null;
        }
        return encodedUrl;
    }

    public static String decodeURI(String uri, String enc) {
        if (TextUtils.isEmpty(uri)) {
            return uri;
        }
        String decodedUrl;
        try {
            decodedUrl = PercentEncoding.decodeURI(uri, enc);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            decodedUrl = null;
        }
        return decodedUrl;
    }

    /**
     * Splits raw header text on CRLF and keeps each line whose first ':' is past index 0 and
     * followed by at least one character. The key is the text before the colon and the value is
     * everything after it, leading space included. For "Host: a.com" the pair is ("Host", "
     * a.com"), while a status line without ':' or a line like "X:" is dropped. Returns an
     * immutable empty list when no line qualifies.
     */
    public static List<Pair<String, String>> parseHttpHeaderPairs(String receivedHeaders) {
        if (TextUtils.isEmpty(receivedHeaders)) {
            return Collections.emptyList();
        }

        List<Pair<String, String>> list = new ArrayList<>();
        String[] headerLines = receivedHeaders.split("\r\n");
        // Input made only of separators, such as "\r\n", splits into a zero-length array.
        if (headerLines.length == 0) {
            return Collections.emptyList();
        }

        for (String header : headerLines) {
            int index = header.indexOf(':');
            if (index > 0 && (index + 1) < header.length()) {
                String key = header.substring(0, index);
                String value = header.substring(index + 1);
                if (!TextUtils.isEmpty(key)) {
                    list.add(new Pair<String, String>(key, value));
                }
            }

        }
        return list.isEmpty() ? Collections.<Pair<String, String>>emptyList() : list;
    }

    public static boolean isThunderUrl(String url) {
        return ThunderUrl.isThunderUrl(url);
    }

    public static String encodeToThunderUrl(String originalUrl) {
        return ThunderUrl.encodeToThunderUrl(originalUrl);
    }

    public static String decodeThunderUrl(String thunderUrl) {
        return ThunderUrl.decodeThunderUrl(thunderUrl);
    }

    public static String fixMessyCodeThunderUrlIfNecessary(String codeStr) {
        return ThunderUrl.fixMessyCodeThunderUrlIfNecessary(codeStr);
    }

    /**
     * Decodes with the first charset in the list whose name PercentEncoding accepts without
     * UnsupportedEncodingException. A later charset is tried only on that exception, never because
     * a result looks wrong. Input without '%', and a null or empty decoded result, fall back to
     * the original string.
     */
    public static String decodeURLEncoding(String encodedStr) {
        if (!TextUtils.isEmpty(encodedStr) && encodedStr.contains("%")) {
            List<String> mCodePages = Arrays.asList(UTF_8, GBK, UTF_16, ISO_8859_1);
            String decodeStr = null;
            for (String code : mCodePages) {
                try {
                    decodeStr = PercentEncoding.decode(encodedStr, code);
                } catch (UnsupportedEncodingException e) {//ignore
                    continue;
                }
                break;
            }
            if (!TextUtils.isEmpty(decodeStr)) {
                return decodeStr;
            }
        }

        return encodedStr;
    }

    /**
     * Drops any fragment first so that a '?' inside it is ignored, then returns the text after the
     * first '?'. "a?x=1#f?y" gives "x=1", "a?" gives "", and a URI with no '?' gives null.
     */
    public static String parseUriQueryString(String uri) {
        if (uri == null) {
            return null;
        }

        int i = uri.indexOf('#');
        if (i != -1) {
            uri = uri.substring(0, i);
        }
        i = uri.indexOf('?');
        if (i != -1) {
            return uri.substring(i + 1);
        }
        return null;
    }

    /**
     * Splits the raw query on '&' and each part at its first '='; keys and values stay
     * percent-encoded. "a&b=&c=1=2" yields [a,""], [b,""] and [c,"1=2"]. An empty or missing query
     * gives an immutable empty list; otherwise the result is a new ArrayList.
     */
    public static List<String[]> parseUriEncodedQueryParameters(String uri) {
        final String query = parseUriQueryString(uri);

        if (TextUtils.isEmpty(query)) {
            return Collections.emptyList();
        }

        List<String[]> list = new ArrayList<>();
        String[] pairStrings = query.split("&");
        if (pairStrings.length > 0) {
            for (String pd : pairStrings) {
                final int i = pd.indexOf('=');
                if (i != -1) {
                    final String key = pd.substring(0, i);
                    final String value;
                    if (i + 1 < pd.length()) {
                        value = pd.substring(i + 1);
                    } else {
                        value = "";
                    }
                    list.add(new String[]{key, value});
                } else {//no value
                    list.add(new String[]{pd, ""});
                }
            }
        }
        return list;
    }

    /**
     * 获取url的host
     */
    public static String getUrlHost(String url) {
        // Returns "" for empty input or when parsing throws. Otherwise it returns whatever
        // Uri.getHost gives, which is null for a URL without a host, such as a relative path.
        if (!TextUtils.isEmpty(url)) {
            try {
                return Uri.parse(url).getHost();
            } catch (Throwable e) {
            }
        }
        return "";
    }

    /**
     * Gives the decoded path from Uri.getPath, whereas getUrlEncodedPath keeps escapes. Both
     * return "" on empty input or a parse failure.
     */
    public static String getUrlPath(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        try {
            return Uri.parse(url).getPath();
        } catch (Throwable e) {
        }
        return "";
    }

    public static String getUrlEncodedPath(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        try {
            return Uri.parse(url).getEncodedPath();
        } catch (Throwable e) {
        }
        return "";
    }

    public static String removeUrlQueryAndFragment(String urlText) {
        if (TextUtils.isEmpty(urlText)) {
            return "";
        }
        String temp = urlText.trim();

        int qMark = temp.indexOf('?');
        int fragment = temp.indexOf('#');
        if (qMark == -1 && fragment == -1) {
            return temp;
        } else {
            int min;
            if (qMark == -1) {
                min = fragment;
            } else if (fragment == -1) {
                min = qMark;
            } else {
                min = Math.min(qMark, fragment);
            }
            return min > 0 ? temp.substring(0, min) : "";
        }
    }

    /**
     * @deprecated use {@link UriUtil#appendQueryParams(String, Map)} instead
     */
    @Deprecated
    public static String appendParams(String url, Map<String, Object> params) {
        return appendQueryParams(url, params);
    }

    /**
     * This overload passes true, so values are appended without encoding.
     */
    public static <T> String appendQueryParams(String url, Map<String, T> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }

        return appendQueryParams(url, params.entrySet(), true);
    }

    public static <T> String appendQueryParams(String url, Map<String, T> params, boolean firstParamNotEncoded) {
        if (params == null || params.isEmpty()) {
            return url;
        }

        return appendQueryParams(url, params.entrySet(), firstParamNotEncoded);
    }

    /**
     * 将查询字符串参数追加到URL的末尾
     *
     * @param url
     * @param params                   查询字符串参数
     * @param firstParamNotEncoded     为true时参数值按原样拼接,为false时对每个参数值进行URI组件编码
     * @return                         返回已经追加完查询参数的URL字符串
     */
    public static <T> String appendQueryParams(String url, Collection<Map.Entry<String, T>> params, boolean firstParamNotEncoded) {
        String queryString = joinQueryParams(params, firstParamNotEncoded);
        return appendQueryString(url, queryString);
    }

    public static String appendQueryString(String url, String queryString) {
        if (TextUtils.isEmpty(queryString)) {
            return url;
        }

        String originalUrl = (url == null ? "" : url);

        int pos = originalUrl.indexOf('#');
        String fragment = "";
        //首先将fragment部分取出
        if (pos != -1) {
            fragment = originalUrl.substring(pos);
            if (pos == 0) {
                originalUrl = "";
            } else {
                originalUrl = originalUrl.substring(0, pos);
            }
        }

        //开始添加查询参数
        String prefix = "?";
        if (originalUrl.contains(prefix)) {
            prefix = (originalUrl.endsWith(prefix) || originalUrl.endsWith("&")) ? "" : "&";
        }

        if (!TextUtils.isEmpty(prefix) && queryString.startsWith(prefix)) {
            prefix = "";
        }

        return originalUrl + prefix + queryString + fragment;
    }

    /**
     * 将查询字符串参数列表通过'&'进行分割,拼接成单个字符串
     *
     * @param params                   查询字符串参数
     * @param firstParamNotEncoded     为true时参数值按原样拼接,为false时对每个参数值进行URI组件编码
     * @return                         返回用'&'号拼接的查询字符串参数
     */
    public static <T> String joinQueryParams(Collection<Map.Entry<String, T>> params, boolean firstParamNotEncoded) {
        // Keys are appended as given. Only values are ever passed to encodeURIComponent, and only
        // when firstParamNotEncoded is false. Entries keep the collection's iteration order, and
        // each value goes through StringUtil.stringOfNotNull first.
        if (params == null || params.isEmpty()) {
            return "";
        }

        AtomicBoolean first = new AtomicBoolean(true);
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, T> entry : params) {
            // getAndSet returns true only for the first entry, so '&' goes between entries and
            // never in front of them.
            if (!first.getAndSet(false)) {
                builder.append('&');
            }

            String value = StringUtil.stringOfNotNull(entry.getValue());
            if (!firstParamNotEncoded) {
                value = encodeURIComponent(value);
            }

            builder.append(entry.getKey()).append('=').append(value);
        }
        return builder.toString();
    }

    public static String normalizedUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }

        if (url.startsWith("https://")) {
            if (url.indexOf('/', 8) == -1) {
                url = url + '/';
            }
        } else if (url.startsWith("http://")) {
            if (url.indexOf('/', 7) == -1) {
                url = url + '/';
            }
        }
        return url;
    }

    /**
     * Two nulls are equal and one null is not. Otherwise the normalized strings are compared
     * exactly, so letter case and query order both matter.
     */
    public static boolean isSameUrl(String urlA, String urlB) {
        if (urlA == null || urlB == null) {
            return (urlA == null && urlB == null);
        }

        return normalizedUrl(urlA).equals(normalizedUrl(urlB));
    }

    /**
     * Falls back to comparing the parts before '?' or '#'. Because removeUrlQueryAndFragment turns
     * null into "", a null URL matches "" or "?x" here, though isSameUrl alone would not.
     */
    public static boolean isSameUrlExcludeQuery(String urlA, String urlB) {
        if (isSameUrl(urlA, urlB)) {
            return true;
        }

        String tempA = removeUrlQueryAndFragment(urlA);
        String tempB = removeUrlQueryAndFragment(urlB);

        return isSameUrl(tempA, tempB);
    }
}
