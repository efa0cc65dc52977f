/*
 * Sends analytics events through ThunderReport after stamping them with shared fields. These are
 * the listener's data, the local user id and login type when an account manager exists, the device
 * id and the channel id. The object's init block registers a report module so that events
 * ThunderReport appends to get the same fields. The empty init() only makes the object load, which
 * runs that registration. doReport picks the destination by an integer, and doReportFromJs turns a
 * JSON message into a Hubble event.
 */
package com.dallerel.android.core.report

import android.text.TextUtils

import com.dallerel.android.core.GameCoreModule
import com.dallerel.android.core.deviceid.DeviceUtil
import com.dallerel.android.xlbasic.AppBasicInfo
import com.xl.basic.coreutils.log.XLLog
import com.xl.basic.report.analytics.HubbleEventBuilder
import com.xl.basic.report.analytics.ReportModule
import com.xl.basic.report.analytics.StatEvent
import com.xl.basic.report.analytics.ThunderReport

import org.json.JSONObject

object TeenpattiReport {

    private const val TAG = "TeenpattiReport"

    fun init() {}

    var commonDataListener: AddCommonDataListener? = null

    init {
        ThunderReport.registerReportModule(object : ReportModule {
            override fun onReportInit() {
            }

            override fun onReportEventAppendParams(statEvent: StatEvent?) {
                statEvent?.let {
                    addCommonData(it)
                }
            }

            override fun onInstallConversionDataLoaded(map: MutableMap<String, Any>?) {
            }
        })
    }

    private fun addCommonData(statEvent: StatEvent) {
        // The listener runs before the fixed fields are added.
        commonDataListener?.onAddReportCommonData(statEvent)

        GameCoreModule.getInstance().accountManager?.let {
            statEvent.add("tp_userid", it.localUserId)
            // 1 when the account is logged in, 0 otherwise.
            statEvent.add("tp_usertype", if (it.isAccountLogin) 1 else 0)
        }
        statEvent.add("tp_deviceid", DeviceUtil.getXLDeviceId())
        statEvent.add("tp_channelid", AppBasicInfo.getChannelId())
    }

    @JvmStatic
    fun doReportToAll(statEvent: StatEvent) {
        addCommonData(statEvent)
        ThunderReport.reportEventToAll(statEvent)
    }

    @JvmStatic
    fun doReportToHubble(statEvent: StatEvent) {
        addCommonData(statEvent)
        ThunderReport.reportEventToHubble(statEvent)
    }

    @JvmStatic
    fun doReportToKibana(statEvent: StatEvent) {
        addCommonData(statEvent)
        ThunderReport.reportEventToKibana(statEvent)
    }

    @JvmStatic
    fun doReport(statEvent: StatEvent, type: Int = 0) {
        // 0 sends to all, 1 to Hubble only and 2 to Kibana only; any other value sends nothing.
        when (type) {
            0 -> doReportToAll(statEvent)
            1 -> doReportToHubble(statEvent)
            2 -> doReportToKibana(statEvent)
        }
    }

    @JvmStatic
    fun addStatEventExtras(statEvent: StatEvent, extras: JSONObject?) {
        extras?.let {
            val keys = extras.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                // JSON nulls are skipped, and empty strings are skipped below. So
                // {"a":"x","b":"","c":null,"d":5} adds only a=x and d=5, with d taking its text
                // form from optString.
                if (extras.isNull(key)) {
                    continue
                }
                extras.optString(key)?.apply {
                    if (TextUtils.isEmpty(this)) {
                        return@apply
                    }
                    statEvent.add(key, this)
                }
            }
        }
    }

    fun doReportFromJs(msg: Any?) {
        XLLog.e(TAG,"msg = $msg")
        // A null message returns early, and a message that is not a JSONObject does nothing
        // because the safe cast yields null.
        msg ?: return
        try {
            val hubbleReportParams = msg as? JSONObject
            hubbleReportParams?.apply {
                // A missing reportPlat gives optInt's default of 0, so the event goes to all
                // destinations.
                doReport(
                    HubbleEventBuilder.build(
                        optString("hubbleEventId"),
                        optString("hubbleAttribute1")
                    ).apply {
                        addStatEventExtras(this, optJSONObject("hubbleExData"))
                    },
                    optInt("reportPlat")
                )
            }
        } catch (e: Exception) {
            // Failures are logged and not rethrown, so a bad message from JS does not reach the
            // caller.
            XLLog.e(TAG,e)
        }
    }

}
