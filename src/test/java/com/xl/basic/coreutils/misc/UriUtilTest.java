/*
 * Checks that appendQueryParams puts new parameters after the existing query and before the
 * fragment, encodes a space as %20 and & as %26, and writes a null value as an empty one.
 */
package com.xl.basic.coreutils.misc;

import static org.junit.Assert.assertEquals;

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
    public void appendQueryParamsEncodesValuesAndKeepsFragmentLast() {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("name", "a b&c");
        params.put("empty", null);
        assertEquals("https://h.example/p?x=1&name=a%20b%26c&empty=#top",
                UriUtil.appendQueryParams("https://h.example/p?x=1#top", params, false));
    }
}
