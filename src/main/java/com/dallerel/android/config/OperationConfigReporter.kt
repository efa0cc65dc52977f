/*
 * Sends analytics events for the home pendant and home popup operating positions. Each public
 * method builds an event under the single banner event id, fills it from the given config, and
 * passes it to CommonReporter.doReportToAll. Only the popup click adds an extra clickid field.
 */
package com.dallerel.android.config

import com.dallerel.android.report.CommonReporter
import com.xl.basic.report.analytics.HubbleEventBuilder
import com.xl.basic.report.analytics.StatEvent

/**
 * 运营位上报
 */
object OperationConfigReporter {

    private const val EVENT_ID_BANNER = "teenpatti_banner"

    /**
     * 首页悬浮挂件展示上报
     */
    fun reportHomePendantShow(operatingConfig: OperatingConfig) {
        CommonReporter.doReportToAll(buildStatEvent("pendant_show", operatingConfig))
    }

    /**
     * 首页悬浮挂件点击上报
     */
    fun reportHomePendantClick(operatingConfig: OperatingConfig) {
        CommonReporter.doReportToAll(buildStatEvent("pendant_click", operatingConfig))
    }

    /**
     * 首页弹窗展示上报
     */
    fun reportHomePopShow(operatingConfig: OperatingConfig) {
        CommonReporter.doReportToAll(buildStatEvent("home_banner_popup_show", operatingConfig))
    }

    /**
     * 首页弹窗点击出上报
     */
    fun reportHomePopClick(clickId: String, operatingConfig: OperatingConfig) {
        val statEvent = buildStatEvent("home_banner_popup_click", operatingConfig)
                .add("clickid", clickId)
        CommonReporter.doReportToAll(statEvent)
    }

    /**
     * attr becomes the event's action name, for example pendant_show. Every event carries the same
     * four config fields: activity id, jump URL, poster URL and landing type.
     */
    private fun buildStatEvent(attr: String, operatingConfig: OperatingConfig): StatEvent {
        return HubbleEventBuilder.build(EVENT_ID_BANNER, attr)
                .add("activity_id", operatingConfig.mActivityId)
                .add("url", operatingConfig.mJumpUrl)
                .add("imgurl", operatingConfig.mPosterUrl)
                .add("landtype", operatingConfig.mLandingType)
    }
}
