/*
 * Parses the server's cash-game response into a shared JSON holder and announces fresh loads
 * through a local broadcast. The object passes a name and the request URL to AbsServerConfig.
 * parseConfig keeps only data.state in mConfig. Only network results, not cached ones, send
 * ACTION_CASH_GAME_CONFIGURE_LOADED, so listeners can re-read mConfig.
 */
package com.dallerel.android.config

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dallerel.android.xlbasic.TPAuthApiUri
import com.xl.basic.coreutils.application.XLApplicationBase
import org.json.JSONObject

object CashGameConfigure : AbsServerConfig(
    "cash_game_config",
    TPAuthApiUri("/api/game_tab/v1/app/game/types").toString(),
) {
    var mConfig: JSONObject? = null
    const val ACTION_CASH_GAME_CONFIGURE_LOADED = "action_cash_game_configure_loaded"

    override fun parseConfig(isFromCache: Boolean, data: String?): Boolean {
        data ?: return false
        val jo = JSONObject(data)             //兼容服务端cmd返回code，code=0成功
        // A nonzero code rejects the payload and leaves mConfig untouched; a missing code reads as
        // 0 and is accepted.
        if (jo.optInt("code") != 0) {
            return false
        }
        val dataJo: JSONObject? = jo.optJSONObject("data")
        // optInt gives 0 when state is missing; the value is null only when data is absent, and
        // putting null removes "state" from mConfig.
        val customGameSwOnOff: Int?  = dataJo?.optInt("state")

        mConfig ?: run {
            mConfig = JSONObject()
        }
        mConfig?.put("state",customGameSwOnOff)

        if(!isFromCache){
            sendConfigureLoadedBroadcast()
        }
        return true
    }

    private fun sendConfigureLoadedBroadcast() {
        LocalBroadcastManager.getInstance(XLApplicationBase.getApplicationContext())
            .sendBroadcast(Intent(ACTION_CASH_GAME_CONFIGURE_LOADED))
    }
}
