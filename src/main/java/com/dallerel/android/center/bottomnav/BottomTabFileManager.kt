/*
 * Keeps the bottom-tab navigation config and its icon images on local storage. The config array is
 * wrapped under a "navs" key and written as JSON to one file, then read back and parsed through
 * HomePageInfo.parseList. Images go into an images subfolder, named from the MD5 hash of their URL
 * plus an extension, so the same URL always maps to the same file. Every path is built from
 * getFileDir, which uses the app's external files folder when it is available and otherwise a
 * folder under the internal cache.
 */
package com.dallerel.android.center.bottomnav

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import android.text.TextUtils
import com.xl.basic.coreutils.application.XLApplicationBase
import com.xl.basic.coreutils.crypto.HashUtils
import com.xl.basic.coreutils.io.FileUtil
import com.xl.basic.coreutils.log.XLLog
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File

object BottomTabFileManager {
    private const val CONFIG_CACHE_FILE_NAME = "permanent_notification.json"
    private const val DIR_NAME = "game_center_bottom_tab"
    private const val TAG = "BottomTabFileManager"
    private const val IMAGES_DIR_NAME = "images"

    fun saveConfigToCacheFile(
        jsonArray: JSONArray?
    ) {
        // A null array returns early, so any config file written earlier stays on disk.
        jsonArray ?: return

        try {
            val jsonObject = JSONObject()
            // The "navs" key is the one getConfigFromCacheFile reads back with optJSONArray.
            jsonObject.put("navs", jsonArray)
            FileUtil.writeFile(getConfigCacheFilePath(), jsonObject.toString())
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun getConfigFromCacheFile(): List<HomePageInfo>? {
        try {
            // A null read result or a JSONException both end in the null return below.
            val jsonStr = FileUtil.readFileAsText(File(getConfigCacheFilePath()), "UTF-8")
            if (jsonStr != null) {
                val jsonObject = JSONObject(jsonStr)
                val jsonArray = jsonObject.optJSONArray("navs")
                return HomePageInfo.parseList(jsonArray)
            }
        } catch (e: JSONException) {
        }
        return null
    }

    private fun getConfigCacheFilePath(): String {
        return getFileDir().toString() + File.separator + CONFIG_CACHE_FILE_NAME
    }

    /**
     * The name depends only on the URL, so the downloader and the readers agree on it; when
     * FileUtil finds no extension, ".jpg" is appended to the hash.
     */
    fun getImageFilename(downloadUrl: String?): String {
        var ext = FileUtil.getFileExt(downloadUrl, true)
        if (TextUtils.isEmpty(ext)) {
            ext = ".jpg"
        }
        return HashUtils.md5(downloadUrl) + ext
    }

    private fun getFileDir(): File {
        val context = XLApplicationBase.getApplicationContext()
        var cacheDir: File? = null
        // External storage is tried when it is mounted or not removable; getExternalFilesDir may
        // still return null, which falls through to the internal cache branch.
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState() || !Environment.isExternalStorageRemovable()) {
            cacheDir = context.getExternalFilesDir(DIR_NAME)
        }
        if (cacheDir == null) {
            cacheDir = context.cacheDir
            cacheDir = File(cacheDir, DIR_NAME)
        }
        // The folder is created on demand, so callers can write into the returned path directly.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs()
        }

        return cacheDir
    }

    fun getImagesFileDir(): File {
        val imagesDir = getFileDir().toString() + File.separator + IMAGES_DIR_NAME
        val file = File(imagesDir)
        if (!file.exists()) {
            file.mkdirs()
        }
        return file
    }

    fun getImageFile(imgUrl: String?): File? {
        if (TextUtils.isEmpty(imgUrl)) {
            return null
        }

        // The !! cannot throw here because empty and null URLs were rejected above.
        val file = File(getImagesFileDir().toString() + File.separator + getImageFilename(imgUrl!!))
        // Only an existing file is returned; a null result is what downloadImage takes to mean the
        // icon still has to be fetched.
        if (file.exists()) {
            return file
        } else {
            XLLog.d(TAG, "getImageFile() imgFile=" + file.path + " not exist.")
        }
        return null
    }

    fun getBitmap(imgUrl: String?): Bitmap? {
        if (TextUtils.isEmpty(imgUrl)) {
            return null
        }

        val imageFile = getImageFile(imgUrl)
        if (imageFile != null) {
            // BitmapFactory.decodeFile returns null when the file cannot be decoded, so callers
            // must handle null even when the file exists.
            return BitmapFactory.decodeFile(imageFile.path)
        }
        return null
    }

    /**
     * Removes only the cached file for this one URL and does nothing if it is absent.
     */
    private fun clearImageCacheByUrl(imageUrl: String?) {
        if (TextUtils.isEmpty(imageUrl)) {
            return
        }

        val file = getImageFile(imageUrl)
        if (file != null) {
            file.delete()
        }
    }

    fun clearImageCache() {
        XLLog.d(TAG, "clearImageCache()")

        // Deletes the whole images folder but leaves the config JSON in the parent folder;
        // getImagesFileDir recreates the folder on its next call.
        FileUtil.deleteFile(getFileDir().toString() + File.separator + IMAGES_DIR_NAME)
    }
}
