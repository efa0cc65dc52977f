/*
 * Fetches the Play install referrer, caches it with a status in basic preferences, and uses it to
 * ask an online config whether the install follows the cash plan. requestABPlanConfig either
 * answers from the stored plan or goes through requestInstallReferrer, then the connection
 * listener or a 3-second timeout, then requestInstallReferrerCallback, requestABPlanConfigOnline
 * and callbackABPlanConfig. Pending listeners are held in mCallback and mABPlanCallback. Each is
 * cleared after one delivery, so it fires at most once, and a newer request replaces a listener
 * still waiting.
 */
package com.dallerel.android.launch

import android.content.Context
import android.text.TextUtils
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import com.dallerel.android.core.config.ConfigCallback
import com.dallerel.android.core.config.GameOnlineConfig
import com.dallerel.android.core.mmkv.GameMmkv
import com.xl.basic.coreutils.android.Preferences
import com.xl.basic.coreutils.application.XLApplicationBase
import com.xl.basic.coreutils.concurrent.XLThreadPool
import com.xl.basic.coreutils.log.XLLog
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

object InstallReferrerHelper {
    val TAG: String = InstallReferrerHelper::class.java.simpleName
    interface Callback {
        fun onGetInstallReferrer(referrer: String?)
    }
    /**
     * Built fresh for each connection attempt and read again inside the listener; it is only
     * touched after requestInstallReferrer assigns it.
     */
    internal lateinit var referrerClient: InstallReferrerClient
    /**
     * Keeps overlapping requests from opening a second connection; set before connecting, cleared
     * when setup finishes or the service disconnects.
     */
    private val isConnecting: AtomicBoolean = AtomicBoolean(false)

    private const val TP_INSTALL_REFERRER = "TP_INSTALL_REFERRER"
    private const val TP_INSTALL_REFERRER_STATUS = "TP_INSTALL_REFERRER_STATUS"
    /**
     * Single pending listener: requestInstallReferrer overwrites it and
     * requestInstallReferrerCallback clears it right after calling it.
     */
    internal var mCallback: Callback? = null
    /**
     * Posted on the main handler with a 3000 ms delay by each request that still needs a
     * connection; every delivery removes it again.
     */
    private val timeout = object : Runnable {
        override fun run() {
            // Still waiting: deliver whatever referrer is stored so far
            mCallback?.run {
                requestInstallReferrerCallback()
            }
        }
    }
    val installSubChannel: String?
        get() = GameMmkv.getInstallSubChannel()

    interface ABPlanCallback {
        fun onGetABPlanConfig(isCashPlan: Boolean, subChannel: String?, referrer: String?)
    }

    private const val TP_INSTALL_AB_PLAN = "TP_INSTALL_AB_PLAN"
    private var mABPlanCallback: ABPlanCallback? = null

    /**
     * A stored plan means the online check already ran, so the callback is answered at once with
     * isCashPlan true only for "tcore", plus the stored sub channel and referrer. Otherwise the
     * listener is kept and the referrer fetch and online fetch run first.
     */
    fun requestABPlanConfig(context: Context, callback: ABPlanCallback?) {
        val preferences = preferences()
        val installAbPlanConfig = preferences.getString(TP_INSTALL_AB_PLAN)
        val subChannel = GameMmkv.getInstallSubChannel()
        val referrer = preferences.getString(TP_INSTALL_REFERRER)
        if (installAbPlanConfig.isNullOrEmpty()) {
            mABPlanCallback = callback
            requestInstallReferrer(context, object : Callback {
                override fun onGetInstallReferrer(referrer: String?) {
                    InstallReferrerHelper.requestABPlanConfigOnline(referrer)
                }
            })
        } else {
            callback?.onGetABPlanConfig(installAbPlanConfig == "tcore", subChannel, referrer)
        }
    }

    /**
     * Starts the referrer fetch ahead of time, keeping whatever listener is already pending.
     */
    fun preloadInstallReferrer(context: Context) {
        requestInstallReferrer(context, mCallback)
    }

    internal fun requestABPlanConfigOnline(installReferrer: String?) {
        GameOnlineConfig.fetchABPlanConfig(installReferrer, object : ConfigCallback<JSONObject> {
            override fun onGetConfig(data: JSONObject?) {
                // A null config leaves isCashPlan false and subChannel null, which
                // callbackABPlanConfig stores as "gcore".
                var isCashPlan = false; var subChannel: String? = null
                data?.run {
                    isCashPlan = optBoolean("show_cash", false)
                    subChannel = optString("sub_flavor")
                }
                XLLog.d(TAG, "fetchABPlanConfig: data = '$data'")
                callbackABPlanConfig(isCashPlan, subChannel)
            }
        })
    }

    /**
     * Persists the plan as "tcore" for cash or "gcore" otherwise, so later requestABPlanConfig
     * calls skip the network. The referrer passed on is the stored one, read back from
     * preferences.
     */
    internal fun callbackABPlanConfig(isCashPlan: Boolean, subChannel: String?) {
        XLLog.d(TAG, "callbackABPlanConfig: isCashPlan = '$isCashPlan', subChannel='$subChannel'")
        val abPlan = when {
            isCashPlan -> "tcore"
            else -> "gcore"
        }
        val preferences = preferences()
        preferences.putString(TP_INSTALL_AB_PLAN, abPlan)
        GameMmkv.saveInstallSubChannel(subChannel)
        val installReferrer = preferences.getString(TP_INSTALL_REFERRER)
        mABPlanCallback?.onGetABPlanConfig(isCashPlan, subChannel, installReferrer)
        mABPlanCallback = null
    }

    /**
     * True for a null or empty source or one of the listed values, ignoring case. For example
     * "Google" and "not%20set" give true, while "facebook" gives false.
     */
    fun isFromGooglePlayOrganic(utmSource: String?): Boolean {
        return utmSource.isNullOrEmpty() || "google-play".equals(utmSource, ignoreCase = true)
                || "google".equals(utmSource, ignoreCase = true)
                || "not set".equals(utmSource, ignoreCase = true)
                || "not%20set".equals(utmSource, ignoreCase = true)
    }

    /**
     * When a status is already stored, it answers from preferences without connecting. Otherwise
     * the timeout is scheduled before the connecting check, so a request arriving during an open
     * connection still gets an answer within 3 seconds.
     */
    private fun requestInstallReferrer(context: Context, callback: Callback?) {
        this.mCallback = callback

        val preferences = preferences()
        val installReferrerStatus = preferences.getString(TP_INSTALL_REFERRER_STATUS)
        if (!installReferrerStatus.isNullOrEmpty()) {
            requestInstallReferrerCallback()
            return
        }
        // install referrer 超时兜底
        XLThreadPool.getMainHandler().postDelayed(timeout, 3000)
        if (isConnecting.get()) {
            // 已经在连接中
            return
        }
        isConnecting.set(true)
        referrerClient = InstallReferrerClient.newBuilder(context).build()
        referrerClient.startConnection(object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                XLLog.d(TAG, "onInstallReferrerSetupFinished: responseCode = $responseCode")
                when (responseCode) {
                    InstallReferrerClient.InstallReferrerResponse.OK -> {
                        // Connection established
                        var referrer = ""
                        try {
                            val response: ReferrerDetails = referrerClient.installReferrer
                            referrer = response.installReferrer
                            saveInstallReferrer(referrer)
                        } catch (e: Exception) {
                        }
                        try {
                            referrerClient.endConnection()
                        } catch (e: Exception) {
                        }
                    }
                    // These two statuses are stored so that later requests answer from preferences
                    // instead of reconnecting. Any other response code saves nothing, which leaves
                    // a retry possible.
                    InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> {
                        // API not available on the current Play Store app
                        saveInstallReferrerStatus("NOT_SUPPORTED")
                    }
                    InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> {
                        // Connection could not be established
                        saveInstallReferrerStatus("UNAVAILABLE")
                    }
                }
                // Cleared before delivery so that the listener may start a new request; the
                // delivery also removes the pending timeout.
                isConnecting.set(false)
                requestInstallReferrerCallback()
            }

            override fun onInstallReferrerServiceDisconnected() {
                // Allow a later request to connect again
                isConnecting.set(false)
            }
        })
    }

    /**
     * Reads the referrer from preferences rather than from the connection, so the timeout and a
     * finished connection both report whatever has been saved so far.
     */
    internal fun requestInstallReferrerCallback() {
        XLThreadPool.getMainHandler().removeCallbacks(timeout)
        val preferences = preferences()
        val installReferrerStatus = preferences.getString(TP_INSTALL_REFERRER_STATUS)
        val installReferrer = preferences.getString(TP_INSTALL_REFERRER)
        XLLog.d(TAG, "requestInstallReferrerCallback: status = $installReferrerStatus, installReferrer = '$installReferrer'")
        mCallback?.onGetInstallReferrer(installReferrer)
        mCallback = null
    }

    /**
     * Status "OK" marks the referrer as fetched, so requestInstallReferrer stops connecting on
     * later calls.
     */
    internal fun saveInstallReferrer(installReferrer: String?) {
        val preferences = preferences()
        preferences.putString(TP_INSTALL_REFERRER_STATUS, "OK")
        preferences.putString(TP_INSTALL_REFERRER, installReferrer)
        XLLog.d(TAG, "saveInstallReferrer: installReferrer = '$installReferrer'")
    }

    internal fun saveInstallReferrerStatus(status: String?) {
        preferences().putString(TP_INSTALL_REFERRER_STATUS, status)
    }

    /**
     * Every read and write in this object goes through the application context's basic
     * preferences.
     */
    private fun preferences(): Preferences {
        return Preferences.getBasicPreferences(XLApplicationBase.getApplicationContext())
    }
}
