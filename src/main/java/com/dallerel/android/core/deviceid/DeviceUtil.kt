/*
 * Static facade that forwards device-identity lookups to TPDeviceIdSolution, except the Hubble ID,
 * which comes from ThunderReport using the application context; @JvmStatic lets Java callers use
 * them without INSTANCE.
 */
package com.dallerel.android.core.deviceid

import android.content.Context
import com.xl.basic.coreutils.application.XLApplicationBase
import com.xl.basic.report.analytics.ThunderReport

object DeviceUtil {

    @JvmStatic
    fun getXLDeviceId(): String {
        return TPDeviceIdSolution.getXLDeviceId()
    }

    @JvmStatic
    fun getHubbleDeviceId(): String {
        return ThunderReport.getHubbleDeviceId(XLApplicationBase.getContext())
    }

    @JvmStatic
    fun getSerial(): String {
        return TPDeviceIdSolution.getSerial()

    }

    @JvmStatic
    fun getAndroidId(context: Context): String? {
        return TPDeviceIdSolution.getAndroidId(context)
    }
}
