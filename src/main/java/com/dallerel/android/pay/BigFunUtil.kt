package com.dallerel.android.pay

import android.app.Activity
import android.content.Intent
import com.bigfun.tm.BigFunSDK
import org.cocos2dx.lua.AppApplication

/**
 * Pays H5 orders (jsPayByBMart) through the BigFun billing SDK.
 */
object BigFunUtil {

    interface OnPayListener {
        /**
         * @param success true when the order was paid
         * @param msg the SDK's message about the result
         */
        fun onResult(success: Boolean, msg: String?)
    }

    fun init(application: AppApplication, debug: Boolean) {
        BigFunSDK.init(application, debug)
    }

    /**
     * Starts paying [orderId]; [listener] gets the SDK's answer once.
     */
    fun recharge(activity: Activity, orderId: String, listener: OnPayListener) {
        // The SDK's paid flag and message are passed on unchanged.
        BigFunSDK.recharge(activity, orderId, object : BigFunSDK.PayCallback {
            override fun onPayResult(paid: Boolean, message: String?) {
                listener.onResult(paid, message)
            }
        })
    }

    /**
     * Hands the host activity's results to the SDK, whose pay page is opened for a result.
     */
    fun onActivityResult(requestCode: Int, data: Intent?) {
        // Only requestCode and data reach the SDK; the result code is not passed on.
        BigFunSDK.onActivityResult(requestCode, data)
    }
}
