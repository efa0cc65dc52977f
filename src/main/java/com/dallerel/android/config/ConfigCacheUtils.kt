/*
 * Stores and reads config payloads as UTF-8 text files in a ConfigCache folder under the app's
 * private files directory. Calls that take a name build their path with getConfigCachePath, which
 * creates the folder first, so writing needs no separate setup. readCacheFromFileOrAssets also
 * accepts absolute paths and falls back to a bundled asset. IO failures are printed and swallowed,
 * and the readers return null.
 */
package com.dallerel.android.config

import android.text.TextUtils
import com.xl.basic.coreutils.application.XLApplicationBase
import com.xl.basic.coreutils.io.FileUtil
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

object ConfigCacheUtils {

    fun getConfigCacheDir(insureDir: Boolean): File {
        val appDir = XLApplicationBase.getContext().filesDir
        val cacheDir = File(appDir, "ConfigCache")
        // With insureDir false the File is only built, so a caller can check the folder without
        // creating it.
        if (insureDir && !cacheDir.exists()) {
            cacheDir.mkdirs()
        }
        return cacheDir
    }

    fun getConfigCachePath(cacheFileName: String): String {
        // Plain concatenation: "cash_game_config" becomes
        // ".../files/ConfigCache/cash_game_config".
        return getConfigCacheDir(true).absolutePath + File.separator + cacheFileName
    }

    fun deleteCache(cacheFileName: String) {
        if (TextUtils.isEmpty(cacheFileName)) {
            return
        }
        File(getConfigCachePath(cacheFileName)).delete()
    }

    @JvmStatic
    fun storeCache(cacheFileName: String, cacheStr: String) {
        if (TextUtils.isEmpty(cacheFileName)) {
            return
        }
        val file = File(getConfigCachePath(cacheFileName))
        try {
            // FileOutputStream truncates an existing file, so each store replaces the previous
            // payload.
            val output = FileOutputStream(file)
            output.write(cacheStr.toByteArray(charset("UTF-8")))
            output.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun readCache(cacheFileName: String): String? {
        if (TextUtils.isEmpty(cacheFileName)) {
            return null
        }
        val file = File(getConfigCachePath(cacheFileName))
        if (!file.exists()) {
            return null
        }
        try {
            val input = FileInputStream(file)
            // The buffer is sized from available(), which for a local file is its remaining
            // length, and is filled by a single read.
            val buffer = ByteArray(input.available())
            input.read(buffer)
            input.close()
            return String(buffer, charset("UTF-8"))
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        }
    }

    @JvmStatic
    fun readCacheFromFileOrAssets(fileName: String, assetsFileName: String?): String? {
        var input: InputStream? = null
        try {
            val file = if (fileName.startsWith("file://") || fileName.startsWith("/")) File(fileName) else File(
                getConfigCachePath(fileName))
            if (file.exists()) {
                input = FileInputStream(file)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Fall back to the bundled asset when the cache file is missing or unreadable
            if (input == null && !TextUtils.isEmpty(assetsFileName)) {
                try {
                    input = XLApplicationBase.getContext().assets.open(assetsFileName!!)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        if (input != null) {
            val sb = StringBuilder()
            var isr: InputStreamReader? = null
            var buffer: CharArray
            var length: Int
            try {
                isr = InputStreamReader(input)
                buffer = CharArray(1024)
                // Reads 1024-char chunks with the platform default charset until read stops
                // returning a positive count.
                length = isr.read(buffer, 0, buffer.size)
                while (length > 0) {
                    sb.append(buffer, 0, length)
                    length = isr.read(buffer, 0, buffer.size)
                }
                // Returning here still runs the finally block, which closes both the reader and
                // the stream.
                return sb.toString()
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                try {
                    isr?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                try {
                    input.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
        // Reached when no source could be opened or reading failed.
        return null
    }

    fun readCacheFromAssets(assetsFileName: String?): String {
        return FileUtil.readFileFromAssets(assetsFileName)
    }
}
