/*
 * Common request fields that request subclasses inherit and that Gson writes under their
 * SerializedName keys; each value is computed when the instance is constructed, from the game core
 * module's info, the device ID helper and the clock.
 */
package com.dallerel.android.core.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.dallerel.android.core.GameCoreModule
import com.dallerel.android.core.deviceid.DeviceUtil
import com.dallerel.android.core.util.RandomUtil

open class BaseReq : BaseModel() {

    @Expose
    @SerializedName("origin")
    var origin = "android"

    @Expose
    @SerializedName("from")
    var from = 1

    @Expose
    @SerializedName("appversion")
    var appVersion: String? = GameCoreModule.getInstance().gameCoreInfo.versionName

    @Expose
    @SerializedName("nc")
    var nc: String = RandomUtil.generateShortUuid()

    /**
     * Seconds since the epoch, truncated to Int; a fresh instance is needed to get a fresh
     * timestamp.
     */
    @Expose
    @SerializedName("ts")
    var ts: Int = (System.currentTimeMillis() / 1000).toInt()

    @Expose
    @SerializedName("device_id")
    var deviceId: String = DeviceUtil.getXLDeviceId()

    @Expose
    @SerializedName("flavor")
    var flavor: String = GameCoreModule.getInstance().gameCoreInfo.channelId

    @Expose
    @SerializedName("sub_flavor")
    var subFlavor: String? = GameCoreModule.getInstance().gameCoreInfo.subChannelId
}
