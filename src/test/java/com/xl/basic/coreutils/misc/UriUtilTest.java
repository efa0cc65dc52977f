package com.xl.basic.coreutils.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UriUtilTest {

    @Test
    public void componentEncodingRoundTripsAndKeepsPlusAndSpaceApart() {
        String text = "a b+c&d=é/中?#~";
        String encoded = UriUtil.encodeURIComponent(text);
        assertEquals("a%20b%2Bc%26d%3D%C3%A9%2F%E4%B8%AD%3F%23~", encoded);
        assertEquals(text, UriUtil.decodeURIComponent(encoded, "UTF-8"));
        // '+' stays '+' (no form decoding); a broken escape is kept as it is.
        assertEquals("1+1 %4", UriUtil.decodeURIComponent("1+1%20%4"));
        assertEquals("中", UriUtil.decodeURIComponent("%D6%D0", "GBK"));
        assertNull(UriUtil.encodeURIComponent("x y", "no-such-charset"));
    }

    @Test
    public void wholeUriEncodingKeepsReservedCharacters() {
        String url = "https://h.example/p a/é?q=1&r=a b#f";
        String encoded = UriUtil.encodeURI(url);
        assertEquals("https://h.example/p%20a/%C3%A9?q=1&r=a%20b#f", encoded);
        assertEquals(url, UriUtil.decodeURI(encoded, "UTF-8"));
        // decodeURI leaves escaped reserved characters escaped, so the query keeps its shape.
        assertEquals("?a=1%26b%3D2 x", UriUtil.decodeURI("?a=1%26b%3D2%20x", "UTF-8"));
    }

    @Test
    public void appendQueryParamsEncodesValuesAndKeepsFragmentLast() {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("name", "a b&c");
        params.put("empty", null);
        assertEquals("https://h.example/p?x=1&name=a%20b%26c&empty=#top",
                UriUtil.appendQueryParams("https://h.example/p?x=1#top", params, false));
    }

    @Test
    public void thunderUrlRoundTrip() {
        String url = "http://dl.example/file name.apk";
        String thunder = UriUtil.encodeToThunderUrl(url);
        assertTrue(UriUtil.isThunderUrl(thunder));
        assertEquals(url, UriUtil.decodeThunderUrl(thunder));
        assertEquals(url, UriUtil.decodeThunderUrl(thunder + "/"));
        // Not of the "AA...ZZ" form: left unchanged.
        assertEquals("thunder://aGVsbG8=", UriUtil.decodeThunderUrl("thunder://aGVsbG8="));
        // UTF-8 text read as ISO-8859-1 is repaired.
        assertEquals("é中", UriUtil.fixMessyCodeThunderUrlIfNecessary("Ã©ä¸\u00ad"));
    }
}
