/*
 * Checks that the custom options match the tp section of the bundled settings asset. The test
 * reads that JSON itself, then compares each field with what AppCustomBase returns.
 * XLApplicationBase.init is called before both the asset read and the options lookup.
 */
package com.xl.basic.appcustom.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.xl.basic.coreutils.application.XLApplicationBase;
import com.xl.basic.coreutils.io.FileUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppCustomBaseTest {

    @Test
    public void optionsAreReadFromTheTeenpattiSectionOfTheSettingsAsset() throws Exception {
        XLApplicationBase.init(RuntimeEnvironment.getApplication());
        JSONObject tp = new JSONObject(FileUtil.readFileFromAssets("com/xl/basic/app_custom_info.json"))
                .getJSONObject("tp");
        // With an empty expected URL the equality check below would pass if both sides were empty,
        // so emptiness is ruled out first.
        assertFalse(tp.getString("XL_PRODUCT_API_BASE_URL").isEmpty());

        AppCustomOptions options = AppCustomBase.getAppCustomOptions();
        assertEquals(tp.getString("XL_PRODUCT_API_BASE_URL"), options.getProductApiBaseUrl());
        assertEquals(tp.getString("XL_PRODUCT_ID"), options.getProductId());
        // The resolve key is the core id entry.
        assertEquals(tp.getString("XL_APP_CORE_ID"), options.getProductApiResolveKey());
        assertEquals(tp.getBoolean("XL_PRODUCT_API_USE_RESOLVE"), options.isProductApiUseResolve());
    }
}
