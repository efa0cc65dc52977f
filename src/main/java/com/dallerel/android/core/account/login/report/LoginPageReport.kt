/*
 * Sends login-page analytics events. Each helper builds a Hubble event in the teenpatti_login
 * category, attaches its fields and passes it to TeenpattiReport.doReportToAll. The LOGIN_FROM_
 * constants are the source values callers can pass as from or loginFrom.
 */
package com.dallerel.android.core.account.login.report

import com.dallerel.android.core.report.TeenpattiReport
import com.xl.basic.report.analytics.HubbleEventBuilder

class LoginPageReport {
    companion object{
        val LOGIN_FROM_GOOGLE = "google"
        val LOGIN_FROM_FACEBOOK = "facebook"
        val LOGIN_FROM_ACCOUNT = "account"
        val LOGIN_FROM_GUEST = "guest"
        fun reportLoginPageShow(from: String?) {
            val event = HubbleEventBuilder.build("teenpatti_login", "teenpatti_login_page_show")
            // If build returns null, the safe calls skip every field, but doReportToAll still
            // receives the null event.
            event?.add("from", from)
            TeenpattiReport.doReportToAll(event)
        }

        fun reportLoginPageClick(from: String?, clickId: String) {
            val event =
                HubbleEventBuilder.build("teenpatti_login", "teenpatti_login_page_click")
            event?.add("from", from)
            event?.add("clickid", clickId)
            TeenpattiReport.doReportToAll(event)
        }

        fun reportLoginResult(loginResult: String, loginFrom: String?, errorCode: String?) {
            val event =
                HubbleEventBuilder.build("teenpatti_login", "teenpatti_login_result")
            event?.add("login_result", loginResult)
            event?.add("login_from", loginFrom)
            event?.add("errorcode", errorCode)
            TeenpattiReport.doReportToAll(event)
        }
    }
}
