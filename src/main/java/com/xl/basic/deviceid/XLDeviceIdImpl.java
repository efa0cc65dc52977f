/*
 * Exposes the Hubble device id by handing the context to ThunderReport.
 */
package com.xl.basic.deviceid;

import android.content.Context;

import com.xl.basic.report.analytics.ThunderReport;

public class XLDeviceIdImpl {
    public static String getHubbleDeviceId(Context context) {
        return ThunderReport.getHubbleDeviceId(context);
    }
}
