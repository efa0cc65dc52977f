package com.dallerel.android.core.games.downloader

/**
 * The archive a game task asks for: its name and the lowest version it can run with.
 */
data class ArchiveInfo(
    var archiveName: String = "",
    var requiredVersion: Int = 0
)
