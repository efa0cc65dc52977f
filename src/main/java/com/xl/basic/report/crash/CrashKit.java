/*
 * Shared contract for crash-reporting back ends: one setup call and one way to record caught
 * exceptions.
 */
package com.xl.basic.report.crash;

import android.content.Context;

public interface CrashKit {
    void initCrashKit(Context context, boolean debug);

    void postCatchedException(Throwable t);
}
