/*
 * Resolves where game archives live on disk and keeps small per-archive records there. Install
 * directories sit under the app files dir as games/<name>, and downloads go to one shared games
 * folder in the OBB dir. Upgrade info is stored as JSON in games/upgrade/<name>.json, so
 * invalidArchiveUpgradeInfoExpire is a load, modify and save round trip through the two upgrade
 * methods. Install manifests and the install_archive.txt marker are read from a caller-supplied
 * install directory.
 */
package com.dallerel.android.core.games.downloader

import android.text.TextUtils
import com.xl.basic.coreutils.application.XLApplicationBase
import com.xl.basic.coreutils.io.FileUtil
import java.io.File
import org.json.JSONException
import org.json.JSONObject

object GameArchiveUtils {
    private var ARCHIVES_DIR_NAME = "games"
    private var ARCHIVES_UPGRADE_DIR = "upgrade"

    @JvmStatic
    fun getInstallArchiveDir(archiveName: String): File {
        // Example: "foo" gives <filesDir>/games/foo; the directory is only resolved, not created.
        return File(XLApplicationBase.getApplicationContext().filesDir, ARCHIVES_DIR_NAME + File.separator + archiveName)
    }

    @JvmStatic
    fun getArchiveDownloadDir(): File {
        return File(XLApplicationBase.getApplicationContext().obbDir, "$ARCHIVES_DIR_NAME${File.separator}")
    }

    @JvmStatic
    fun saveArchiveUpgradeInfo(upgradeInfo: ArchiveUpgradeInfo?) {
        // A null record or an empty archiveName skips the write without any signal.
        if (upgradeInfo == null) {
            return
        }
        val archiveName = upgradeInfo.archiveName
        if (TextUtils.isEmpty(archiveName)) {
            return
        }
        val upgradePath = File(getInstallArchiveDir(ARCHIVES_UPGRADE_DIR), "$archiveName.json")
        // The upgrade folder is created first because the write targets a file inside it; write
        // errors below are swallowed.
        upgradePath.parentFile.mkdirs()
        try {
            FileUtil.writeTextToFile(upgradePath.absolutePath, upgradeInfo.toJson().toString(), false)
        } catch (e: Exception) {
        }
    }

    @JvmStatic
    fun loadArchiveUpgradeInfo(archiveName: String?): ArchiveUpgradeInfo? {
        // Returns null for an empty name, an empty or unreadable record, or malformed JSON.
        if (TextUtils.isEmpty(archiveName)) {
            return null
        }
        val upgradePath = File(getInstallArchiveDir(ARCHIVES_UPGRADE_DIR), "$archiveName.json")
        var json = FileUtil.readFileAsText(upgradePath, "UTF-8")
        if (json != null && json.length > 0) {
            try {
                return ArchiveUpgradeInfo.Builder.parseFromJson(JSONObject(json))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return null
    }

    /**
     * Returns null unless dir is a directory with a readable, non-empty ArchiveManifest.json that
     * parses; any parse error is swallowed.
     */
    fun loadArchiveInstallInfo(dir: File): JSONObject? {
        if (!dir.isDirectory) {
            return null
        }
        val mf = File(dir, "ArchiveManifest.json")
        if (!mf.canRead()) {
            return null
        }
        var json = FileUtil.readFileAsText(mf, "UTF-8")
        if (!TextUtils.isEmpty(json)) {
            try {
                return JSONObject(json)
            } catch (e: Throwable) {
            }
        }
        return null
    }

    @JvmStatic
    fun invalidArchiveUpgradeInfoExpire(archiveName: String) {
        if (TextUtils.isEmpty(archiveName)) {
            return
        }
        // Nothing is written when no record is stored for this archive.
        var upgradeInfo = loadArchiveUpgradeInfo(archiveName)
        if (upgradeInfo != null) {
            upgradeInfo.clearExpireTime()
            saveArchiveUpgradeInfo(upgradeInfo)
        }
    }

    @JvmStatic
    fun isVersionCompatible(requiredVersion: Int, archiveVersion: Int): Boolean {
        // Both versions must share the same quotient by 10000, and the archive must not be lower:
        // 10203 vs 10305 gives 1 == 1 and 10203 <= 10305, so true; 10203 vs 20000 gives 1 != 2, so
        // false.
        return requiredVersion / 10000 == archiveVersion / 10000 && requiredVersion <= archiveVersion
    }

    @JvmStatic
    fun saveInstallArchiveFlag(gameDestDir: File, md5: String?) {
        FileUtil.writeTextToFile(File(gameDestDir, "install_archive.txt").absolutePath, md5, false)
    }

    @JvmStatic
    fun getInstallArchiveFlag(gameDestDir: File): String? {
        // A missing marker returns null, and checkPlatformArchiveInstalledDir treats null or empty
        // as not installed.
        val file = File(gameDestDir, "install_archive.txt")
        if (!file.exists()) {
            return null
        }
        return FileUtil.readFileAsText(file, "UTF-8")
    }
}
