/*
 * Produces a persistent device ID, cached in memory and in a text file under the app's external
 * files directory, and regenerates it when the file is empty or lacks the HW_ prefix. A new ID is
 * HW_ plus an uppercase UUID built from hash codes of a Build-derived digit string and of the
 * hardware serial or Android ID.
 */
package com.dallerel.android.core.deviceid

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import com.xl.basic.coreutils.application.XLApplicationBase
import com.xl.basic.coreutils.io.FileUtil
import com.xl.basic.coreutils.log.XLLog
import java.io.File
import java.util.Locale
import java.util.UUID

object TPDeviceIdSolution {

    private const val TAG = "TPDeviceIdSolution"
    private const val DEVICEID_HW_PREFIX = "HW_"

    /**
     * Empty means not yet loaded, so the first getXLDeviceId call reads or creates the file.
     */
    private var sDeviceID: String = ""

    @JvmStatic
    fun getXLDeviceId(): String {
        if (TextUtils.isEmpty(sDeviceID)) {
            sDeviceID = getDeviceIdByCache()
        }
        return sDeviceID
    }

    private fun getDeviceIdByCache() : String {
        val filePath = getDeviceCachePath()
        val deviceIDFile = File(filePath)
        var deviceId = FileUtil.readFileAsText(deviceIDFile, "UTF-8")
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = genDeviceId()
            FileUtil.writeTextToFile(filePath, deviceId, false)
        } else {
            if (!deviceId.startsWith(DEVICEID_HW_PREFIX)) {
                //非法deviceid，需重新生成
                deviceId = genDeviceId()
                FileUtil.writeTextToFile(filePath, deviceId, false)
            }
        }
        return  deviceId
    }

    private fun genDeviceId(): String {
        return DEVICEID_HW_PREFIX + getUniquePseudoID(getContext())
    }

    private fun getUniquePseudoID(context: Context): String {
        val devIDShort = getDevIDShort()
        val serial = getDevSerial(context)
        // The Int hash codes become the UUID's high and low 64 bits; widening keeps the sign, so a
        // hash of -1 yields all F hex digits in that half.
        val uuidRawData = UUID(devIDShort.hashCode().toLong(), serial.hashCode().toLong()).toString()
        return uuidRawData.uppercase(Locale.getDefault())
    }

    /**
     * Each length % 10 adds one digit, so the string is always 9 characters; e.g. a BOARD name 12
     * long adds 2.
     */
    private fun getDevIDShort(): String {
        //length限制
        @SuppressLint("HardwareIds") val devIDShort = ("35"+ //we make this look like a valid IMEI
                Build.BOARD.length % 10 + Build.BRAND.length % 10 +
                "9" +
                Build.DEVICE.length % 10 +
                Build.MANUFACTURER.length % 10 +
                Build.MODEL.length % 10 +
                Build.PRODUCT.length % 10)
        XLLog.d(TAG,"getDevIDShort devIDShort $devIDShort")
        return devIDShort
    }

    fun getDevSerial(context: Context): String {
        var deviceSerialNo: String? = getSerial()
        // An empty or "unknown" serial (any case) falls back to the Android ID, and a null one
        // becomes empty, so the result is never null.
        if ("unknown".equals(deviceSerialNo, ignoreCase = true) || TextUtils.isEmpty(deviceSerialNo)) {
            deviceSerialNo = getAndroidId(context)
        }
        if (deviceSerialNo == null) {
            deviceSerialNo = ""
        }
        return deviceSerialNo
    }
    @SuppressLint("HardwareIds", "MissingPermission")
    fun getSerial(): String {
        return try {
            // Build.getSerial can throw without permission; older APIs read SERIAL by reflection;
            // any exception yields an empty string.
            if (Build.VERSION.SDK_INT >= 26) {
                val devSerialNo: String = Build.getSerial()
                XLLog.d(TAG,"getDevSerial getSerial $devSerialNo")
                devSerialNo
            } else {
                val devSerialNo = Build::class.java.getField("SERIAL").get(null).toString()
                XLLog.d(TAG,"getDevSerial getField $devSerialNo")
                devSerialNo
            }
        } catch (ignored: Exception){
            ""
        }
    }

    @SuppressLint("HardwareIds")
    fun getAndroidId(context: Context): String? {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }


    /**
     * Returns empty when there is no external files directory; otherwise creates the directory and
     * an empty hwdevice.txt if missing, ignoring failures.
     */
    private fun getDeviceCachePath(): String {
        val deviceDir = getContext().getExternalFilesDir(".hwdevice")
        var path = ""
        if (deviceDir != null) {
            if (!deviceDir.exists()) {
                deviceDir.mkdirs()
            }
            path = deviceDir.absolutePath + File.separator + "hwdevice.txt"
            val deviceInfo = File(path)
            if (!deviceInfo.exists()) {
                try {
                    deviceInfo.createNewFile()
                } catch (ignored: Exception) {
                }
            }
        }
        return path
    }

    private fun getContext(): Context {
        return XLApplicationBase.getBaseContext()
    }

}
