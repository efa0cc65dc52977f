package com.xl.basic.router.business.report

import com.xl.basic.report.analytics.StatEvent

/**
 * No-op report module used when no real report module is registered.
 */
class ReportModuleEmptyImpl private constructor() : IReportModule {

    /**
     * Drops every event so callers never need a null check.
     */
    override fun doReport(statEvent: StatEvent, type: Int) {

    }

    companion object {
        /**
         * Single shared instance, created on first use.
         */
        val empty: ReportModuleEmptyImpl by lazy {
            ReportModuleEmptyImpl()
        }
    }
}
