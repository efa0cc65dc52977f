/*
 * Uploads a feedback file to the feedback endpoint as a multipart form and returns the reply as an
 * Rx Single. The OkHttp client comes from OneNetwork with the API header interceptor off and the
 * result interceptor on, tagged with the endpoint URL. The shared OneNetwork transformer turns the
 * parsed UploadLogFileResp into its Data.
 */
package com.dallerel.android.network

import com.rx2androidnetworking.Rx2AndroidNetworking
import com.dallerel.android.core.account.AccountManagerImpl
import com.dallerel.android.core.data.model.BaseReq
import com.dallerel.android.data.network.model.UploadLogFileResp
import io.reactivex.Single
import java.io.File
import one.library.logger.Logger
import one.library.network.HttpClientConfig
import one.library.network.OneNetwork

object ApiHelper {

    // 上传反馈信息
    fun uploadFeedbackFile(
        file: File,
        logFileType: String,
        logFileHash: String
    ): Single<UploadLogFileResp.Data> {
        Logger.debug(AppEndPoint.API_UPLOAD_FEEDBACK_FILE.value)
        Logger.debug(logFileHash)
        // One BaseReq feeds both the client config and the path parameters, so both see the same
        // request object.
        val req = BaseReq()
        // The user id is read from AccountManagerImpl.localUserId when this method runs, not when
        // the Single is later subscribed.
        return Rx2AndroidNetworking
            .upload(AppEndPoint.API_UPLOAD_FEEDBACK_FILE.value)
            .setOkHttpClient(
                OneNetwork.getClient(
                    HttpClientConfig.Builder()
                        .setEnableApiHeaderInterceptor(false)
                        .setEnableApiResultInterceptor(true)
                        .setApiTag(AppEndPoint.API_UPLOAD_FEEDBACK_FILE.value)
                        .setRequest(req)
                        .build()
                )
            )
            .addPathParameter(req)
            .addMultipartParameter("server_name", "teenpatti")
            .addMultipartParameter("user_id", AccountManagerImpl.localUserId.toString())
            .addMultipartFile("uploadfile", file)
            .addMultipartParameter("filetype", logFileType)
            .addMultipartParameter("filehash", logFileHash)
            .build()
            .getObjectSingle(UploadLogFileResp::class.java)
            .compose(OneNetwork.getTransformer())
    }
}
