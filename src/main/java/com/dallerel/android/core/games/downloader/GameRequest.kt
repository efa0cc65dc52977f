/*
 * Thin handle that passes an archive name and callback to GameDownloader; cancel only detaches the
 * callback, and a null archive makes both calls no-ops.
 */
package com.dallerel.android.core.games.downloader

import com.dallerel.android.core.games.protocol.CallbackFunction
import org.json.JSONObject

class GameRequest(var archive: String?, var listener: CallbackFunction?) {


    fun start(info: JSONObject?) {
        val archive = archive
        if (archive != null)
            GameDownloader.startGameDownload(archive, info, listener)
    }

    fun cancel() {
        val archive = archive
        if (archive != null)
            GameDownloader.stopGameDownload(archive, true)
    }
}
