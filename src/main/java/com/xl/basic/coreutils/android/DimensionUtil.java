package com.xl.basic.coreutils.android;

import android.content.res.Resources;

public class DimensionUtil {
    private DimensionUtil() {
    }

    /**
     * Density-independent pixels to pixels on this screen, rounded.
     */
    public static int dip2px(float dip) {
        return Math.round(dip * Resources.getSystem().getDisplayMetrics().density);
    }
}
