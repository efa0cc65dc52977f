/*
 * Keeps one GameTask per archive name in memory and routes start and stop requests to it. A repeat
 * start reuses the existing task, but its callback and params are replaced before start() runs.
 * Starting the platform archive also schedules a thread-pool check of the previously installed
 * platform directory. If its manifest, marker, version and timestamp qualify, that directory is
 * registered against the embedded platform asset URL. A helper pulls an MD5 hash out of download
 * URLs.
 */
package com.dallerel.android.core.games.downloader

import android.text.TextUtils
import com.dallerel.android.core.games.protocol.CallbackFunction
import com.dallerel.android.core.mmkv.GameMmkv
import com.xl.basic.coreutils.concurrent.XLThreadPool
import com.xl.basic.coreutils.log.XLLog
import java.io.File
import java.util.HashMap
import java.util.regex.Pattern
import org.json.JSONObject

private const val TAG = "GameDownloader"

object GameDownloader {
    /**
     * Plain HashMap without locking; entries are only added, so a task lives as long as this
     * object.
     */
    private val tasks = HashMap<String, GameTask>()

    @JvmStatic
    fun getFileMd5FromUrl(url: String?): String {
        if (TextUtils.isEmpty(url)) {
            return ""
        }
        // A URL containing md5_ followed by 32 hex digits yields the first such match, lowercased;
        // a null or empty URL, or no match, gives "".
        var matcher = Pattern.compile("md5_([0-9a-fA-F]{32})").matcher(url)
        var md5 = ""
        if (matcher.find()) {
            md5 = matcher.group(1)
        }
        return md5.lowercase()
    }

    fun startPlatformDownload() {
        startGameDownload("tpboss.platform.gamehall", null, null)
        // Runs off the calling thread because it reads files.
        XLThreadPool.execute(this::checkPlatformArchiveInstalledDir)
    }

    fun startGameDownload(archive: String, info: JSONObject?, listener: CallbackFunction?) {
        var task = tasks[archive]
        if (task == null) {
            // info only seeds a new task; later calls pass info through setParams below.
            tasks[archive] = GameTask(archive, info).also {task = it}
        }
        task!!.luaCallback = listener
        task!!.setParams(info)
        task!!.start()
    }

    fun stopGameDownload(archive: String, keepDownload: Boolean) {
        // An archive with no task is ignored. keepDownload=true only detaches the callback,
        // leaving the task in place.
        var task = tasks[archive]
        if (task != null) {
            if (!keepDownload) {
                task.stopDownload()
            } else {
                task.cancelCallback()
            }
        }
    }

    fun checkPlatformArchiveInstalledDir() {
        val installDir = GameMmkv.getGamePlatformInstallDir()
        // Nothing to check until an install directory has been recorded.
        if (TextUtils.isEmpty(installDir)) {
            return
        }
        val dir = File(installDir!!)
        val manifest = GameArchiveUtils.loadArchiveInstallInfo(dir)
        if (manifest != null) {
            // A manifest alone is not enough; the install marker must also be non-empty.
            if (TextUtils.isEmpty(GameArchiveUtils.getInstallArchiveFlag(dir))) {
                return
            }
            var embedPlatformVersion =
                    GameEmbedInfo.getInstance().optArchiveVersion("tpboss.platform.gamehall", 0)
            var installVersion = manifest.optInt("archiveVersion", 0)
            val installTimestamp = manifest.optLong("archiveTimestamp", 0L)
            val embedPlatformTimestamp = GameEmbedInfo.getInstance().optArchiveTimestamp(0L)
            XLLog.d(
                    TAG,
                    "Checking tpboss.platform.gamehall version=" +
                            embedPlatformVersion +
                            " installVersion=" +
                            installVersion +
                            " installDir=" +
                            installDir
            )
            // Less or Equals
            if (GameArchiveUtils.isVersionCompatible(embedPlatformVersion, installVersion) &&
                            embedPlatformVersion <= installVersion
            ) {
                // Same version, but the embedded copy is newer: both 10203 with embedded timestamp
                // 200 and installed 100 returns here, keeping the embedded assets.
                if (embedPlatformVersion == installVersion &&
                                embedPlatformTimestamp > installTimestamp
                ) {
                    return
                }
                // The installed copy is used only if its web-mobile/index.html exists as a file.
                val htmlFile = File(dir, "web-mobile/index.html")
                if (htmlFile.isFile()) {

                    XLLog.d(
                            TAG,
                            "Checked tpboss.platform.gamehall version=" +
                                    embedPlatformVersion +
                                    " installVersion=" +
                                    installVersion +
                                    " installDir=" +
                                    installDir
                    )
                    GameAssetsManager.getInstance()
                            .addEmbedPathMap(dir, "file:///android_asset/games/platform/")
                }
            }
        }
    }
}
