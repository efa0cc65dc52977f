package com.dallerel.android.core.games.downloader

import com.xl.basic.coreutils.io.ZipUtils
import java.io.File

/**
 * A downloaded game archive (a zip file).
 */
class GameArchive(private val archiveFile: File) {

    /**
     * Extracts every file of the archive under [destDir].
     * @return true when at least one file was written and none failed
     */
    fun unzip(destDir: File): Boolean = ZipUtils.unzipFile(archiveFile, destDir)
}
