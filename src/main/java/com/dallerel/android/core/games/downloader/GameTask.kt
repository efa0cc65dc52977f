/*
 * Downloads one game archive, unzips it into a versioned install folder and reports each stage to
 * a script callback. start sets the required version, and startArchiveUpgradeCheck uses stored
 * upgrade info or calls requestArchiveUpgradeInfo, which tries a five-second memory cache, then
 * stored info, then a GET request. Any upgrade info found leads through onFetchArchiveUpgrade to
 * startDownload. The download task reports back through the DownloadTask.Listener methods, and
 * onCompleted hands the file to a thread pool for installArchive. A main-looper handler posts a
 * start report and then a progress report every second until the task stops or completes, and
 * every completion report clears luaCallback.
 */
package com.dallerel.android.core.games.downloader

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import androidx.core.util.Pair

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.dallerel.android.core.GameCoreModule
import com.dallerel.android.core.games.protocol.CallbackFunction
import com.dallerel.android.core.mmkv.GameMmkv
import com.dallerel.android.xlbasic.TPAuthApiUri
import com.xl.basic.coreutils.application.XLApplicationBase
import com.xl.basic.coreutils.concurrent.XLThreadPool
import com.xl.basic.coreutils.crypto.HashUtils
import com.xl.basic.coreutils.io.FileUtil
import com.xl.basic.coreutils.log.XLLog
import com.xl.basic.coreutils.misc.UriUtil
import com.xl.basic.coreutils.net.NetworkHelper
import com.xl.basic.network.downloader.DownloadTask
import com.xl.basic.network.downloader.DownloadTaskImpl
import com.xl.basic.network.thunderserver.request.AuthJsonRequestLike

import java.io.File
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean

import org.json.JSONObject

/**
 * Built from an archive name and optional params, whose "version" key overrides the embedded
 * required version. It registers itself as listener on each DownloadTaskImpl it creates.
 */
internal class GameTask(
    private var archiveName: String,
    private var params: JSONObject?
) : DownloadTask.Listener {

    companion object {
        private const val TAG = "GameDownloader"
    }

    /**
     * Receives progress and completion maps. callbackFailure, callbackSuccess and cancelCallback
     * set it to null, so later reports are dropped until a new callback is set.
     */
    internal var luaCallback: CallbackFunction? = null
    private val API_UPGRADE_ARCHIVE = "/upgrade_archive"
    /**
     * Lifetime of mCache in milliseconds: 5 * 1000 = 5000 ms.
     */
    private val CACHE_TIME_IN_MEM = 5 * 1000

    /**
     * Lets only one upgrade check run at a time. Every exit of requestArchiveUpgradeInfo that
     * passes the guard resets it, including both network listeners.
     */
    private var mIsRequesting = AtomicBoolean(false)

    /**
     * Last adopted upgrade info. It supplies the download URL and install version, and onCheckEnd
     * falls back to it when a request fails.
     */
    private var mUpgradeInfo: ArchiveUpgradeInfo? = null
    /**
     * Pair of (time stored in ms, upgrade info) read by the memory-cache check.
     */
    private var mCache: Pair<Long, ArchiveUpgradeInfo?>? = null
    private var downloadTask: DownloadTaskImpl? = null
    private var archiveInfo: ArchiveInfo? = null
    /**
     * Taken from mUpgradeInfo.url in startDownload, and also used to name the game directory when
     * archiveName is empty.
     */
    private var downloadUrl: String? = null

    fun getArchiveName(): String {
        return archiveName
    }

    fun getParams(): JSONObject? {
        return params
    }

    fun setArchiveName(archiveName: String) {
        this.archiveName = archiveName
    }

    fun setParams(params: JSONObject?) {
        this.params = params
    }

    fun getLuaCallback(): CallbackFunction? {
        return luaCallback
    }

    fun setLuaCallback(luaCallback: CallbackFunction?) {
        this.luaCallback = luaCallback
    }

    /**
     * Returns a fraction from 0 to 1; for example, 3 MB of 12 MB gives 0.25. With no task, or a
     * total size of 0 or less, it returns 0, which also avoids dividing by zero.
     */
    private fun getCurrentProgress(): Float {
        var progress = 0f
        downloadTask?.let {
            if (it.getTotalSize() > 0) {
                progress = it.getDownloadedSize() * 1.0f / it.getTotalSize()
            }
        }
        return progress
    }

    /**
     * Uses archiveName when it is non-empty. Otherwise it uses the md5 that GameDownloader
     * extracts from the URL, else an md5 hash of the URL string, and "" if the result is null.
     */
    fun getGameDirName(): String {
        val gameDirName = if (this.archiveName.isNullOrEmpty()) {
            var gameDir = GameDownloader.getFileMd5FromUrl(downloadUrl)
            if (gameDir.isNullOrEmpty()) {
                gameDir = HashUtils.md5(downloadUrl)
            }
            gameDir
        } else this.archiveName
        return gameDirName ?: ""
    }

    /**
     * Check local archive version is compatible with the required version.
     */
    fun isVersionCompatible(requiredVersion: Int, archiveVersion: Int): Boolean {
        return GameArchiveUtils.isVersionCompatible(requiredVersion, archiveVersion)
    }

    /**
     * Only drops the callback: the download and the handler posts keep running, but their reports
     * go nowhere.
     */
    fun cancelCallback() {
        this.luaCallback = null
    }

    /**
     * Get Archive Upgrade Info, if cache is expired, start request upgrade info,
     * it will start download automatically if there is a new version of this archive,
     * or it will download the archive without calling request.
     */
    fun start() {
        val archiveInfo = ArchiveInfo()
        archiveInfo.archiveName = this.archiveName
        archiveInfo.requiredVersion =
            GameEmbedInfo.getInstance().optArchiveVersion(this.archiveName, 30*1000)
        params?.let {
            // optInt keeps the embedded value when "version" is missing or not a number.
            archiveInfo.requiredVersion = it.optInt("version", archiveInfo.requiredVersion)
        }

        startArchiveUpgradeCheck(archiveInfo)
    }

    /**
     * Stored info is used only if it is version-compatible and not expired. Otherwise a request is
     * made with the memory cache allowed.
     */
    fun startArchiveUpgradeCheck(gameInfo: ArchiveInfo) {
        XLLog.d(TAG, "startArchiveUpgradeCheck: $gameInfo")
        archiveInfo = gameInfo

        // check local info
        val upgradeInfo = getLocalArchiveUpgradeInfo(gameInfo)
        if (upgradeInfo != null && !upgradeInfo.isExpired()) {
            onFetchArchiveUpgrade(upgradeInfo, false)
        } else {
            requestArchiveUpgradeInfo(gameInfo, true)
        }
    }

    /**
     * A stored record whose version is incompatible is treated as absent, which forces a fresh
     * request.
     */
    private fun getLocalArchiveUpgradeInfo(gameInfo: ArchiveInfo): ArchiveUpgradeInfo? {
        val info = GameArchiveUtils.loadArchiveUpgradeInfo(gameInfo.archiveName)
        return if (info != null && !isVersionCompatible(gameInfo.requiredVersion, info.version)) {
            // version is older than required. cannot use this local info
            null
        } else {
            info
        }
    }

    fun requestArchiveUpgradeInfo(gameInfo: ArchiveInfo, useCache: Boolean) {
        // A concurrent call returns without reporting anything, and its gameInfo is not recorded.
        if (mIsRequesting.get()) return
        archiveInfo = gameInfo
        mIsRequesting.set(true)
        val url = TPAuthApiUri(
            API_UPGRADE_ARCHIVE + "?archive=" + UriUtil.encodeURIComponent(gameInfo.archiveName) +
                    "&version=" + gameInfo.requiredVersion
        )

        if (useCache && mCache != null && mCache!!.first != null && mCache!!.second != null) {
            val currentTime = System.currentTimeMillis()
            val cacheTime = currentTime - mCache!!.first!!
            // The cache age must be at least 1 ms and under 5000 ms. For example, stored at 10000
            // and now 13000 gives an age of 3000, a hit; now 15000 gives exactly 5000, a miss. An
            // age of 0 also misses.
            if (cacheTime >= 1 && CACHE_TIME_IN_MEM > cacheTime) {
                mIsRequesting.set(false)
                mUpgradeInfo = mCache!!.second
                XLLog.d(TAG, "requestArchiveUpgradeInfo: url = $url mem cache: $mUpgradeInfo")
                onFetchArchiveUpgrade(mUpgradeInfo, true)
                return
            }
        }

        var cache = GameArchiveUtils.loadArchiveUpgradeInfo(gameInfo.archiveName)
        // Here the request's version is passed as the required argument and the cached version as
        // the archive argument, the same order used in getLocalArchiveUpgradeInfo.
        if (cache != null && isVersionCompatible(gameInfo.requiredVersion, cache.version)
            && cache.expireTime > System.currentTimeMillis()) {
            // The stored info is adopted, and mCache is restamped so that repeat calls within five
            // seconds skip the disk read.
            XLLog.d(TAG, "requestArchiveUpgradeInfo: url = $url local cache: $cache")
            mIsRequesting.set(false)
            mUpgradeInfo = cache
            mCache = Pair(System.currentTimeMillis(), mUpgradeInfo)

            onFetchArchiveUpgrade(mUpgradeInfo, true)
            return
        }

        XLLog.d(TAG, "requestArchiveUpgradeInfo: url = $url")

        val request = AuthJsonRequestLike(
            Request.Method.GET,
            url,
            Response.Listener { response: JSONObject ->
                mIsRequesting.set(false)
                XLLog.d(TAG, "requestArchiveUpgradeInfo: url = $url response: $response")
                // Only ret 0 counts as success; any other code goes to onCheckEnd like a network
                // error.
                val retCode = response.optInt("ret")
                if (retCode == 0) {
                    mUpgradeInfo = ArchiveUpgradeInfo.Builder.parseFromJson(response.optJSONObject("data"))
                    mUpgradeInfo?.let {
                        // also stamps the same millisecond on updateTs and on the mCache key
                        // before the info is saved.
                        it.updateTs = System.currentTimeMillis().also { mCache = Pair(it, mUpgradeInfo) }
                        GameArchiveUtils.saveArchiveUpgradeInfo(it)
                    }
                    onFetchArchiveUpgrade(mUpgradeInfo, true)
                } else {
                    onCheckEnd()
                }
            },
            Response.ErrorListener { volleyError: VolleyError ->
                mIsRequesting.set(false)
                XLLog.d(TAG, "requestArchiveUpgradeInfo: url = $url onErrorResponse: $volleyError")
                onCheckEnd()
            }
        )
        request.setShouldCache(true)
        GameCoreModule.getInstance().networkClient.addRequest(request)
    }

    /**
     * A null info is ignored; otherwise the info is adopted and the download starts.
     */
    private fun onFetchArchiveUpgrade(upgradeInfo: ArchiveUpgradeInfo?, isUpdate: Boolean) {
        if (upgradeInfo == null) {
            return
        }
        XLLog.d(TAG, "onFetchArchiveUpgrade: $upgradeInfo")
        mUpgradeInfo = upgradeInfo

        startDownload()
    }

    /**
     * A failed check still downloads when an earlier mUpgradeInfo exists, for example from a
     * previous check by this task. Otherwise failure is reported.
     */
    private fun onCheckEnd() {
        XLLog.d(TAG, "onCheckEnd ")

        if (mUpgradeInfo == null) {
            callbackFailure()
        } else {
            startDownload()
        }
    }

    fun startDownload() {
        this.mUpgradeInfo?.let {
            downloadUrl = it.url
        }

        // A task for a different URL is stopped and dropped, so the new URL gets a fresh task
        // below.
        downloadTask?.let {
            if (it.getUrl() != downloadUrl) {
                it.stop()
                downloadTask = null
            }
        }

        if (downloadTask == null) {
            createDownload()
        }

        downloadTask?.let {
            // A finished task whose file is still on disk skips downloading and goes straight to
            // installation.
            if (it.isCompleted() && FileUtil.isFileExist(it.getLocalFileName())) {
                onCompleted(it)
                return
            }
            // A running task is left alone. A completed task whose file has gone is restarted
            // rather than started.
            if (!it.isStarted()) {
                if (it.isCompleted()) {
                    it.restart()
                } else {
                    it.start()
                }
                XLLog.d(TAG, "startDownload: url = $downloadUrl")
            }

            // After 500 ms, runnableStart reports download_start and begins the one-second
            // progress loop. This is posted even when the task was already running.
            handler.postDelayed(runnableStart, 500)
        }
    }

    fun stopDownload() {
        downloadTask?.stop()
        XLLog.d(TAG, "stopDownload: url = $downloadUrl")
        // Clears runnableStart and runnableProgress together, so no further start or progress
        // reports are sent.
        handler.removeCallbacksAndMessages(null)
    }

    private fun createDownload() {
        val destDir: File = GameArchiveUtils.getArchiveDownloadDir()
        var md5 = GameDownloader.getFileMd5FromUrl(downloadUrl)
        // md5 may be null when the URL carries none.
        downloadTask = DownloadTaskImpl(downloadUrl, destDir, md5)
        downloadTask?.let {
            it.setWithProgress(true)
            it.addListener(this)

            it.setDownloadReport(object : DownloadTaskImpl.DownloadReport {

                // Counts retries for this task's lifetime; at most three are made.
                private var mTries = 0
                override fun onDownloadStart() {

                }

                override fun onDownloadFail(errMsg: String?) {
                    // Retries only while the network reports unavailable and fewer than three
                    // retries have been made. Otherwise it calls invalidArchiveUpgradeInfoExpire
                    // for this archive.
                    if (mTries < 3 && downloadTask != null && !NetworkHelper.isNetworkAvailable(XLApplicationBase.getApplicationContext())) {
                        XLLog.d(
                            TAG,
                            "startDownload: retry url = $downloadUrl"
                        )
                        mTries++
                        downloadTask?.start()
                    } else {
                        GameArchiveUtils.invalidArchiveUpgradeInfoExpire(archiveName)
                    }
                }

                override fun onDownloadSuccess() {
                }

                override fun onDownloadTerminate() {
                }

            })

            it.setDownloadFileStrategy(object : DownloadTask.DownloadFileStrategy {
                override fun onCheckExistFile(url: String?, file: File?): Boolean {
                    // An existing file is accepted only if its name contains "md5_". A null file
                    // counts as not accepted.
                    return file?.name?.contains("md5_") ?: false
                }
                // Returning null leaves the file name to the download task.
                override fun onAcquireFileName(url: String?, filePath: String?): String? {
                    return null
                }
            })
        }
    }

    /**
     * Stops the progress loop and reports failure to the callback.
     */
    override fun onStopped(downloadTask: DownloadTask) {
        XLLog.d(TAG, "onStopped: archiveName = $archiveName")
        handler.removeCallbacksAndMessages(null)
        callbackFailure()
    }

    /**
     * Also called directly by startDownload for an already-finished file. The unzip runs on the
     * thread pool, off the main thread. getLocalFileName() must be non-null here, or the !!
     * throws.
     */
    override fun onCompleted(downloadTask: DownloadTask) {
        XLLog.d(TAG, "onCompleted: archiveName = $archiveName path = ${downloadTask.getLocalFileName()}" )
        handler.removeCallbacksAndMessages(null)

        val archiveFile = File(downloadTask.getLocalFileName()!!)
        XLThreadPool.execute {
            installArchive(archiveFile)
        }
    }

    private fun installArchive(archiveFile: File) {
        // unzip
        val upgradeVersion = mUpgradeInfo?.let {
            // Falls back to 10000 when no upgrade info was adopted.
            it.version
        } ?: 10000
        val pathIs = GameMmkv.getGamePlatformInstallDir()
        val gameUnzipBaseDir = GameArchiveUtils.getInstallArchiveDir(getGameDirName())
        var gameDestDir = File(gameUnzipBaseDir, "${upgradeVersion}")
        // If the target equals the saved platform install dir, ".1" is appended. For example,
        // version 12 recorded at .../12 installs to .../12.1, so the unzip never writes into the
        // recorded directory.
        if (!TextUtils.isEmpty(pathIs) && FileUtil.isPathEqual(pathIs, gameDestDir.absolutePath)) {
            gameDestDir = File(gameUnzipBaseDir, "${upgradeVersion}.1")
        }
        XLLog.d(TAG,
            "Start Install Archive to " + gameDestDir.name + " form " + archiveFile.absolutePath
        )

        // install archive
        GameArchiveUtils.saveInstallArchiveFlag(gameDestDir, "")
        val unzipResult = GameArchive(archiveFile).unzip(gameDestDir)

        XLLog.d(TAG,
            "End Install Archive to " + gameDestDir.name + " form " + archiveFile.absolutePath
        )

        // Registered whatever the unzip result was.
        GameAssetsManager.getInstance().addGameArchive(archiveFile, gameDestDir)

        if (archiveName == "tpboss.platform.gamehall") {
            updateGamePlatformInstallDir(archiveName, upgradeVersion, unzipResult, archiveFile, gameDestDir)
        }

        var startUri: String? = null
        if (unzipResult) {
            GameArchiveUtils.saveInstallArchiveFlag(gameDestDir, HashUtils.md5(archiveFile))
            // Stays null on failure, and callbackSuccess turns null into "".
            startUri = Uri.fromFile(File(gameDestDir, "web-mobile/index.html")).toString()
        }
        // isSuccess carries the unzip result, and dir is the base folder rather than the version
        // folder.
        callbackSuccess(unzipResult, gameUnzipBaseDir, startUri)
    }

    /**
     * Examples with embedded version 5: a successful upgrade to 6 records gameDestDir. A
     * successful upgrade to 5 clears the record only when the embedded timestamp is newer than the
     * one saved in the install info; otherwise it records gameDestDir. A successful upgrade to 4
     * changes nothing, and any failed unzip clears the record.
     */
    private fun updateGamePlatformInstallDir(
        archiveName: String,
        upgradeVersion: Int,
        result: Boolean,
        archiveFile: File,
        gameDestDir: File
    ) {
        val embedVersion = GameEmbedInfo.getInstance().optArchiveVersion(archiveName, 0)
        if (upgradeVersion >= embedVersion && result) {
            val oldInstallMeta =
                GameArchiveUtils.loadArchiveInstallInfo(gameDestDir)?: JSONObject()
            val oldArchiveTimestamp = oldInstallMeta.optLong("archiveTimestamp", 0)
            val newArchiveTimestamp = GameEmbedInfo.getInstance().optArchiveTimestamp(0)
            if (upgradeVersion == embedVersion && newArchiveTimestamp > oldArchiveTimestamp) {
                // Same version but the embedded archive is newer: clear the saved install dir
                GameMmkv.saveGamePlatformInstallDir("")
            } else {
                GameAssetsManager.getInstance().addGameArchive(archiveFile, "/android_asset/games/platform")
                GameAssetsManager.getInstance().addEmbedPathMap(gameDestDir, "file:///android_asset/games/platform/")
                GameMmkv.saveGamePlatformInstallDir(gameDestDir.absolutePath)
            }
        } else if (!result) {
            GameMmkv.saveGamePlatformInstallDir("")
        }
    }

    /**
     * Shared by every post and removal. removeCallbacksAndMessages(null) on it stops both the
     * pending start report and the progress loop.
     */
    val handler: Handler = Handler(Looper.getMainLooper())
    val runnableStart = Runnable { notifyStart() }
    fun notifyStart() {
        XLLog.d(TAG, "notifyStart: archiveName = $archiveName")
        callbackStart()
        notifyProgress()
    }

    val runnableProgress = Runnable { notifyProgress() }
    // send progress to the callback every second
    fun notifyProgress() {
        XLLog.v(TAG, "notifyProgress: archiveName = $archiveName")
        handler.removeCallbacks(runnableStart)
        handler.removeCallbacks(runnableProgress)
        handler.postDelayed(runnableProgress, 1000)
        callbackProgress()
    }

    private fun callbackStart() {
        val progressParam: MutableMap<String, Any?> = HashMap()
        progressParam["archive"] = archiveName
        progressParam["isProgress"] = true
        progressParam["stage"] = "download_start"
        // Keys: archive, isProgress and stage; callbackProgress adds progress as a Float between 0
        // and 1.
        luaCallback?.progress(progressParam)
    }

    private fun callbackProgress() {
        val progressParam: MutableMap<String, Any?> = HashMap()
        progressParam["archive"] = archiveName
        progressParam["isProgress"] = true
        progressParam["stage"] = "downloading"
        progressParam["progress"] = getCurrentProgress()
        luaCallback?.progress(progressParam)
    }

    private fun callbackFailure() {
        val completeParams: MutableMap<String, Any?> = HashMap()
        completeParams["archive"] = archiveName
        completeParams["isSuccess"] = false
        params?.let {
            completeParams["params"] = it
        }
        // True when the network is unavailable at the time of reporting, not necessarily when the
        // failure happened.
        completeParams["networkError"] =
            !NetworkHelper.isNetworkAvailable(XLApplicationBase.getContext())

        luaCallback?.complete(completeParams)
        this.luaCallback = null
    }

    private fun callbackSuccess(result: Boolean, gamesDir: File?, startUri: String?) {
        val completeParams: MutableMap<String, Any?> = HashMap()
        completeParams["archive"] = archiveName
        completeParams["isSuccess"] = result
        var dir = ""
        gamesDir?.let {
            // Canonical path of the base folder, or "" when gamesDir is null.
            dir = it.canonicalFile.absolutePath
        }
        completeParams["dir"] = dir
        completeParams["startUri"] = startUri ?: ""
        params?.let {
            completeParams["params"] = params
        }
        completeParams["networkError"] =
            !NetworkHelper.isNetworkAvailable(XLApplicationBase.getContext())

        luaCallback?.complete(completeParams)
        // Cleared so completion reaches the current callback only once.
        this.luaCallback = null
    }
}
