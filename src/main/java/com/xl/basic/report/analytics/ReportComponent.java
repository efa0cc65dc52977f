package com.xl.basic.report.analytics;

import android.content.Context;

import com.xl.basic.coreutils.application.XLApplicationBase;

import java.util.HashMap;

/**
 * One report backend. Subclasses call these hooks through super before doing their own work;
 * each hook first makes sure the component has been initialised.
 */
public abstract class ReportComponent {
    private volatile boolean mInited = false;

    protected void init(Context context) {
        mInited = true;
    }

    /**
     * A component used before ComponentsManager initialised it initialises itself with the
     * application context.
     */
    protected void checkInit() {
        if (!mInited) {
            init(XLApplicationBase.getContext());
        }
    }

    protected void reportEvent(StatEvent event) {
        checkInit();
    }

    protected void onResume(Context context) {
        checkInit();
    }

    protected void onPause(Context context) {
        checkInit();
    }

    protected void setSpecialCommonParams(HashMap<String, String> commonParams) {
        checkInit();
    }

    protected void flush() {
        checkInit();
    }
}
