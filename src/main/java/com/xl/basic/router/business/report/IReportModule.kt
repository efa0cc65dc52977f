/*
 * Module contract for reporting a stat event, tagged with one of the integer type constants
 * declared below.
 */
package com.xl.basic.router.business.report

import com.xl.basic.report.analytics.StatEvent
import com.xl.basic.router.IBusinessModule

interface IReportModule : IBusinessModule {

    fun doReport(statEvent: StatEvent, type: Int)

    companion object {

        const val TYPE_HUBBLE = 1
        const val TYPE_KIBANA = 2
        const val TYPE_ALL = 0
    }
}
