/*
 * Resolves the report module on every read and falls back to a shared no-op instance, so callers
 * never get null.
 */
package com.xl.basic.router.business

import com.xl.basic.router.XLModuleRouter
import com.xl.basic.router.business.report.IReportModule
import com.xl.basic.router.business.report.ReportModuleEmptyImpl

object XLBusiness {

    val reportModule: IReportModule get()=
         XLModuleRouter.getBusinessModule(IReportModule::class.java) ?: ReportModuleEmptyImpl.empty
}
