/*
 * Static wrappers over LocalBroadcastManager, always fetched for the application context from
 * XLApplicationBase, so callers need no Context of their own. The send overloads funnel into one
 * another: action, then action with optional extras, then the finished Intent.
 */
package com.dallerel.android.core.util

import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.xl.basic.coreutils.application.XLApplicationBase

/**
 * Sends and receives broadcasts through the local broadcast component -> LocalBroadcastManager
 */

object BroadcastUtil {

    @JvmStatic
    fun sendLocalBroadcast(action: String) {
        sendLocalBroadcast(action, null)
    }

    @JvmStatic
    fun sendLocalBroadcast(action: String, extras: Bundle?) {
        val intent = Intent(action)
        // Extras are copied only when a Bundle is given, and a null Bundle sends a bare action.
        extras?.let { intent.putExtras(it) }
        sendLocalBroadcast(intent)
    }

    @JvmStatic
    fun sendLocalBroadcast(intent: Intent) {
        LocalBroadcastManager.getInstance(XLApplicationBase.getApplicationContext()).sendBroadcast(intent)
    }

    @JvmStatic
    fun registerReceiver(receiver: BroadcastReceiver, filter: IntentFilter) {
        LocalBroadcastManager.getInstance(XLApplicationBase.getApplicationContext()).registerReceiver(receiver, filter)
    }

    @JvmStatic
    fun unregisterReceiver(receiver: BroadcastReceiver) {
        // Uses the same application-wide manager as registerReceiver, so it removes receivers
        // registered there.
        LocalBroadcastManager.getInstance(XLApplicationBase.getApplicationContext()).unregisterReceiver(receiver)
    }
}
