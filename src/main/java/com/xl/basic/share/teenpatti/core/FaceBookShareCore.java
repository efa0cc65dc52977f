/*
 * Specialises the common core for one fixed app package, sending both link and APK shares through
 * the same link upload and sharing from the server response. If the response's share style needs a
 * downloaded file and a local path is present, that file is shared with the combined text and URL;
 * otherwise the plain URL and text are shared. This class keeps its own pending listener, apart
 * from the parent's, so its onActivityResult answers first and falls back to the parent.
 */
package com.xl.basic.share.teenpatti.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.xl.basic.share.teenpatti.ShareConst;
import com.xl.basic.share.teenpatti.ShareNetworkClient;
import com.xl.basic.share.teenpatti.ShareUtils;
import com.xl.basic.share.teenpatti.model.ServerShareInfo;
import com.xl.basic.share.teenpatti.model.ShareApkInfo;
import com.xl.basic.share.teenpatti.model.ShareLinkInfo;
import com.xl.basic.share.teenpatti.model.ShareUploadInfo;

public class FaceBookShareCore extends CommonPlatformShareCore {
    private ShareCoreListener mShareCoreListener;

    public FaceBookShareCore() {
        super("com.facebook.katana");
    }

    @Override
    protected boolean shareLink(Context context, ShareLinkInfo shareInfo, ShareCoreListener listener) {
        mBaseShareType = BASE_SHARE_TYPE_LINK;
        return shareLinkImp(context, shareInfo, listener);
    }

    @Override
    protected boolean shareApk(Context context, ShareApkInfo shareInfo, ShareCoreListener listener) {
        // APK shares are marked as link shares and handled by the same upload path.
        mBaseShareType = BASE_SHARE_TYPE_LINK;
        return shareLinkImp(context, shareInfo, listener);
    }

    private boolean shareLinkImp(final Context context, final ShareUploadInfo shareInfo,
            final ShareCoreListener listener) {
        ShareNetworkClient.uploadShareLinkInfo(mPackageName, shareInfo, new ShareNetworkClient.Callback() {
            @Override
            public void onNetworkResponse(ShareNetworkClient.ShareNetworkResponse shareNetworkResponse) {
                if (isCancelled()) {
                    return;
                }
                boolean isSuccess = shareLinkResponseImpl(context, shareInfo, shareNetworkResponse);
                listener.hideLoading();
                if (ShareUtils.isContextActivity(context) && isSuccess) {
                    // The start time is not set here; shareLinkResponseImpl records it just before
                    // launching the share.
                    mShareCoreListener = listener;
                } else {
                    listener.onShareComplete(isSuccess);
                }
            }
        });
        return true;
    }

    private <T extends ServerShareInfo> boolean shareLinkResponseImpl(Context context, ShareUploadInfo shareInfo, T shareResponse) {
        // A failed or missing response returns false with no local fallback, so the caller reports
        // onShareComplete(false).
        if (!isShareResponseSuccess(shareResponse)) {
            return false;
        }
        int shareStyle = shareResponse.getShareStyle();
        String localFile = shareResponse.getFilePath();
        String content = ShareUtils
                .appendTitleAndUrl(shareResponse.getShareText(), shareResponse.getShareUrl());
        mStartShareTime = System.currentTimeMillis();
        // File sharing needs both a non-empty local path and a share style that calls for a
        // downloaded file; if either is missing, the text share below is used.
        if (!TextUtils.isEmpty(localFile) && ServerShareInfo.isShareStyleNeedDownloadFile(shareStyle)) {
            return ShareUtils.shareFile(context, "com.facebook.katana", content, localFile);
        }
        return ShareUtils.shareText(context, mPackageName, shareResponse.getShareUrl(), shareResponse.getShareText());
    }

    @Override
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Checks this class's own listener, which is set only in shareLinkImp. When it is null,
        // the parent's onActivityResult handles the result with the parent's listener.
        if (requestCode == ShareConst.SHARE_REQUEST_CODE && mShareCoreListener != null) {
            // 因为分享完成的回调每个app都不一样，需要其它方式判断
            boolean isSuccess = System.currentTimeMillis() - mStartShareTime
                    >= 3000L;
            mShareCoreListener.onShareComplete(isSuccess);
            mShareCoreListener = null;
            return isSuccess;
        }
        return super.onActivityResult(activity, requestCode, resultCode, data);
    }
}
