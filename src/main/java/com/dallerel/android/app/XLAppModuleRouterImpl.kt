/*
 * Registers one shared report module with XLModuleRouter, and that module passes each report event
 * and its type straight to CommonReporter.doReport.
 */
package com.dallerel.android.app

import com.dallerel.android.report.CommonReporter
import com.xl.basic.report.analytics.StatEvent
import com.xl.basic.router.XLModuleRouter
import com.xl.basic.router.business.report.IReportModule

/**
 * 通用组件模块
 */
object XLAppModuleRouterImpl {

    @JvmStatic
    fun init() {
        XLModuleRouter.register(ModuleImpl.sImpl)
    }

    class ModuleImpl : IReportModule {

        companion object {
            /**
             * A single instance lives in the companion, so every init call registers the same
             * object.
             */
            val sImpl = ModuleImpl()
        }

        override fun doReport(statEvent: StatEvent, type: Int) {
            CommonReporter.doReport(statEvent, type)
        }
    }
}
