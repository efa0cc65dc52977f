/*
 * Starts share uploads on XLThreadPool and parses the server's JSON reply into
 * ShareNetworkResponse. uploadShareNetInfo runs UploadShareInfoTask alone, while
 * uploadShareLinkInfo chains a ShareLinkTransformTask after it through setNextTask.
 * ShareNetworkResponse extends ServerShareInfo, adding the result code and message to the share
 * URL, text, style and media fields read from the reply.
 */
package com.xl.basic.share.teenpatti;

import android.text.TextUtils;

import com.xl.basic.coreutils.concurrent.XLThreadPool;
import com.xl.basic.share.teenpatti.jobs.ShareLinkTransformTask;
import com.xl.basic.share.teenpatti.jobs.UploadShareInfoTask;
import com.xl.basic.share.teenpatti.model.ServerShareInfo;
import com.xl.basic.share.teenpatti.model.ShareUploadInfo;

import org.json.JSONObject;

public class ShareNetworkClient {

    public interface CallbackT<T> {
        void onNetworkResponse(T response);
    }

    public interface Callback extends CallbackT<ShareNetworkResponse> {
    }

    public static void uploadShareNetInfo(String url, ShareUploadInfo shareUploadInfo, Callback callback) {
        // Without a callback nothing is started at all, not even the upload.
        if (callback == null) {
            return;
        }
        XLThreadPool.execute(UploadShareInfoTask.create(url, shareUploadInfo, callback));
    }

    public static void uploadShareLinkInfo(String url, ShareUploadInfo shareUploadInfo, Callback callback) {
        if (callback == null) {
            return;
        }
        // The chained transform task receives the same upload info and callback as the upload.
        XLThreadPool.execute(UploadShareInfoTask.create(url, shareUploadInfo, callback)
                .setNextTask(new ShareLinkTransformTask<>(shareUploadInfo, callback)));
    }

    public static class ShareNetworkResponse extends ServerShareInfo {

        /**
         * Set to -1 by default, so a response built with the no-argument constructor does not
         * count as success.
         */
        private int mResult = -1;
        private String mMessage;

        public ShareNetworkResponse() {
        }

        public ShareNetworkResponse(ServerShareInfo shareInfo, int result) {
            super(shareInfo);
            mResult = result;
        }

        /**
         * Returns null only for a null object. For the Facebook package name it reads
         * facebook_image_url and facebook_video_url, otherwise share_image_url and
         * share_video_url. Without a data object only the result and message are filled.
         */
        public static ShareNetworkResponse parseFrom(JSONObject jsonObject, String shareType) {
            if (jsonObject == null) {
                return null;
            }
            ShareNetworkResponse shareReportResponse = new ShareNetworkResponse();
            // optInt falls back to 0 when "ret" is missing or not a number, and 0 is the value
            // isSuccess accepts.
            shareReportResponse.mResult = jsonObject.optInt("ret");
            shareReportResponse.mMessage = jsonObject.optString("msg");
            JSONObject data = jsonObject.optJSONObject("data");
            if (data != null) {
                shareReportResponse.mShareUrl = data.optString("share_link");
                shareReportResponse.mShareText = data.optString("share_text");
                // A missing share_style defaults to 0.
                shareReportResponse.mShareStyle = data.optInt("share_style", 0);
                if (TextUtils.equals(ShareConst.PackageName.FACEBOOK, shareType)) {
                    shareReportResponse.mImageUrl = data.optString("facebook_image_url");
                    shareReportResponse.mVideoUrl = data.optString("facebook_video_url");
                } else {
                    shareReportResponse.mImageUrl = data.optString("share_image_url");
                    shareReportResponse.mVideoUrl = data.optString("share_video_url");
                }
                shareReportResponse.mIsShareWithApk = data.optBoolean("is_with_apk");
            }
            return shareReportResponse;
        }

        public int getResult() {
            return mResult;
        }

        public String getMessage() {
            return mMessage;
        }

        public boolean isSuccess() {
            return mResult == 0;
        }

        @Override
        public String toString() {
            return "ShareReportResponse{"
                    + "mResult=" + mResult
                    + ", mMessage='" + mMessage + '\''
                    + ", mShareUrl='" + mShareUrl + '\''
                    + ", mShareText='" + mShareText + '\''
                    + '}';
        }

    }

}
