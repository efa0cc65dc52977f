/*
 * Typed reply for a log file upload, whose data holds the server's file id as key and its download
 * URL as path.
 */
package com.dallerel.android.data.network.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UploadLogFileResp : BaseResp<UploadLogFileResp.Data>() {
    class Data {
        @Expose
        @SerializedName("file_id")
        var key: String? = null

        @Expose
        @SerializedName("download_url")
        var path: String? = null
    }
}
