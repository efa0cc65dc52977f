/*
 * Sends analytics events for the settings side menu, one for when it is shown and one for each
 * click. Each event is built under the "teenpatti_settings" category and sent through
 * TeenpattiReport.
 */
package com.dallerel.android.center.settings.report

import com.dallerel.android.core.report.TeenpattiReport
import com.xl.basic.report.analytics.HubbleEventBuilder

object MePageReport {
    fun reportMePageShow(from: String?) {
        val statEvent = HubbleEventBuilder.build("teenpatti_settings", "side_menu_show")
        // If build returns null, the add calls are skipped and the null event is passed to
        // doReportToAll as is.
        statEvent?.add("from", from)
        TeenpattiReport.doReportToAll(statEvent)
    }

    fun reportMePageClick(from: String?, clickId: String) {
        val statEvent = HubbleEventBuilder.build("teenpatti_settings", "side_menu_click")
        statEvent?.add("from", from)
        statEvent?.add("clickid", clickId)
        TeenpattiReport.doReportToAll(statEvent)
    }
}
