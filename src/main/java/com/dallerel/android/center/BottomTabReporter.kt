/*
 * Builds the bottom navigation click analytics event, tagged with the clicked id and a type, and
 * sends it through CommonReporter.doReportToAll.
 */
package com.dallerel.android.center

import com.dallerel.android.report.CommonReporter
import com.xl.basic.report.analytics.HubbleEventBuilder
import com.xl.basic.report.analytics.StatEvent

object BottomTabReporter {

    /**
     * 点击底部导览栏
     */
    fun reportBottomTabClick(clickId: String, type: Int) {
        val statEvent: StatEvent = HubbleEventBuilder.build("teenpatti_bottomtab", "bottomtab_click")
            .add("clickid", clickId)
            .add("type", type)
        CommonReporter.doReportToAll(statEvent)
    }
}
