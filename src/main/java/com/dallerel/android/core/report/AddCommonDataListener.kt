/*
 * Callback that lets outside code add fields to report events.
 */
package com.dallerel.android.core.report

import com.xl.basic.report.analytics.StatEvent

interface AddCommonDataListener {
    fun onAddReportCommonData(statEvent: StatEvent)
}
