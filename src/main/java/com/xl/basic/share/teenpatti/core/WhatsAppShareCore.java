/*
 * Shares files, APKs and links to one fixed app package, always uploading the share info first and
 * choosing what to send from the server response. Each handler records the base share type, which
 * the response handler and the APK callbacks later read to pick a file list, a single APK or plain
 * text. When an APK is wanted, ShareApkTransformTask builds it asynchronously and the share is
 * sent from its completion callback. A failed upload falls back to sending the local APK or files
 * directly, except for links. The outcome comes from the activity result code.
 */
package com.xl.basic.share.teenpatti.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.xl.basic.share.teenpatti.ShareConst;
import com.xl.basic.share.teenpatti.ShareNetworkClient;
import com.xl.basic.share.teenpatti.ShareUtils;
import com.xl.basic.share.teenpatti.jobs.ShareApkTransformTask;
import com.xl.basic.share.teenpatti.model.ServerShareInfo;
import com.xl.basic.share.teenpatti.model.ShareApkInfo;
import com.xl.basic.share.teenpatti.model.ShareFileInfo;
import com.xl.basic.share.teenpatti.model.ShareLinkInfo;
import com.xl.basic.share.teenpatti.model.ShareUploadInfo;

public class WhatsAppShareCore extends CommonPlatformShareCore {
    /**
     * Pending listener separate from the parent's. It is set only after a successful launch from
     * an Activity and is cleared in onActivityResult.
     */
    private ShareCoreListener mShareCoreListener;

    public WhatsAppShareCore() {
        super("com.whatsapp");
    }

    @Override
    protected boolean shareFile(Context context, ShareFileInfo fileInfo, ShareCoreListener shareCoreListener) {
        mBaseShareType = BASE_SHARE_TYPE_FILE;
        return shareLinkOrApk(context, fileInfo, shareCoreListener);
    }

    @Override
    protected boolean shareApk(Context context, ShareApkInfo shareApkInfo, ShareCoreListener listener) {
        mBaseShareType = BASE_SHARE_TYPE_APK;
        return shareLinkOrApk(context, shareApkInfo, listener);
    }

    @Override
    protected boolean shareLink(Context context, ShareLinkInfo linkInfo, final ShareCoreListener listener) {
        mBaseShareType = BASE_SHARE_TYPE_LINK;
        return shareLinkOrApk(context, linkInfo, listener);
    }

    /**
     * Returns true for every share type because hideLoading and the outcome always arrive from the
     * upload callback.
     */
    private boolean shareLinkOrApk(final Context context, final ShareUploadInfo shareUploadInfo, final ShareCoreListener listener) {
        ShareNetworkClient.uploadShareLinkInfo(mPackageName, shareUploadInfo, new ShareNetworkClient.Callback() {
            @Override
            public void onNetworkResponse(ShareNetworkClient.ShareNetworkResponse shareNetworkResponse) {
                if (isCancelled()) {
                    return;
                }
                boolean isSuccess = shareLinkResponseImpl(context, shareUploadInfo, shareNetworkResponse);
                listener.hideLoading();
                if (ShareUtils.isContextActivity(context) && isSuccess) {
                    mShareCoreListener = listener;
                } else {
                    listener.onShareComplete(isSuccess);
                }
            }
        });
        return true;
    }

    private <T extends ServerShareInfo> boolean shareLinkResponseImpl(Context context, final ShareUploadInfo shareUploadInfo, T shareResponse) {
        if (!isShareResponseSuccess(shareResponse)) {
            return onUploadShareInfoFail(context, shareUploadInfo);
        }

        int shareStyle = shareResponse.getShareStyle();
        String localFile = shareResponse.getFilePath();
        String content = ShareUtils.appendTitleAndUrl(shareResponse.getShareText(),
                shareResponse.getShareUrl());
        // The APK is attached when the call was an APK share or the server asks for it. For
        // example, a file share whose response has isShareWithApk() true gets the built APK
        // appended to its file list.
        boolean withApk = mBaseShareType == BASE_SHARE_TYPE_APK || shareResponse.isShareWithApk();
        // Sends the downloaded file at localFile with the combined text and URL, plus the built
        // APK, the caller's files, or both.
        if (!TextUtils.isEmpty(localFile) && ServerShareInfo.isShareStyleNeedDownloadFile(shareStyle)) {
            if (withApk) {
                createShareApkFile(shareResponse.getApkName(), shareUploadInfo, new ShareApkTransformTask.OnShareApkTransformListener() {
                    @Override
                    public void onShareApkTransformComplete(ShareApkInfo shareApkInfo) {
                        if (mBaseShareType == BASE_SHARE_TYPE_FILE) {
                            ShareFileInfo shareFileInfo = (ShareFileInfo) shareUploadInfo;
                            // The APK path is added through the caller's ShareFileInfo before that
                            // object's file list is read for sending.
                            shareFileInfo.addFilePath(shareApkInfo.getApkFilePath());
                            ShareUtils.whatsAppShare(context, content, localFile, shareFileInfo.getFilePathList());
                        } else {
                            ShareUtils.whatsAppShare(context, content, localFile, shareApkInfo.getApkFilePath());
                        }
                    }
                });
                // True here only means the transform task was started; the share itself runs in
                // the completion callback.
                return true;
            } else {
                if(mBaseShareType == BASE_SHARE_TYPE_FILE) {
                    return ShareUtils.whatsAppShare(context, content, localFile, ((ShareFileInfo) shareUploadInfo).getFilePathList());
                }
                return ShareUtils.whatsAppShare(context, content, localFile);
            }
        } else {
            // No usable downloaded file: links share the server's URL and text, while APK and file
            // shares send files instead.
            if (mBaseShareType == BASE_SHARE_TYPE_LINK) {
                return ShareUtils.shareText(context, mPackageName, shareResponse.getShareUrl(),
                        shareResponse.getShareText());
            } else {
                if(withApk) {
                    createShareApkFile(shareResponse.getApkName(), shareUploadInfo, new ShareApkTransformTask.OnShareApkTransformListener() {
                        @Override
                        public void onShareApkTransformComplete(ShareApkInfo shareApkInfo) {
                            if (mBaseShareType == BASE_SHARE_TYPE_FILE) {
                                ShareFileInfo shareFileInfo = (ShareFileInfo) shareUploadInfo;
                                shareFileInfo.addFilePath(shareApkInfo.getApkFilePath());
                                ShareUtils.shareFileList(context, "com.whatsapp", shareFileInfo.getTitle(), shareFileInfo.getFilePathList());
                            } else {
                                ShareUtils.shareFile(context, "com.whatsapp", content, shareApkInfo.getApkFilePath());
                            }
                        }
                    });
                    return true;
                } else {
                    // Only file shares reach this point, because an APK share always sets withApk
                    // and takes the branch above.
                    ShareFileInfo shareFileInfo = (ShareFileInfo) shareUploadInfo;
                    return ShareUtils.shareFileList(context, "com.whatsapp", shareFileInfo.getTitle(), shareFileInfo.getFilePathList());
                }
            }
        }
    }

    private static <T extends ServerShareInfo> void createShareApkFile(String apkName, final ShareUploadInfo shareUploadInfo, final ShareApkTransformTask.OnShareApkTransformListener listener) {
        createShareApkFile(apkName, shareUploadInfo.isInvite(), shareUploadInfo.getFrom(), shareUploadInfo.getApkChannel(), listener);
    }

    private static void createShareApkFile(String apkName, boolean isInvite, String from, String channel,
                                           final ShareApkTransformTask.OnShareApkTransformListener listener) {
        // Builds a fresh ShareApkInfo from the server's APK name and the caller's invite flag,
        // source and channel, then runs the transform task, which hands the result to the given
        // listener.
        ShareApkInfo shareApkInfo = ShareApkInfo.create(isInvite, apkName);
        shareApkInfo.setFrom(from);
        shareApkInfo.setApkChannel(channel);
        new ShareApkTransformTask(shareApkInfo, new ShareApkTransformTask.OnShareApkTransformListener() {
            @Override
            public void onShareApkTransformComplete(ShareApkInfo shareApkInfo) {
                listener.onShareApkTransformComplete(shareApkInfo);
            }
        }).execute();
    }

    private boolean onUploadShareInfoFail(Context context, final ShareUploadInfo shareUploadInfo) {
       // Fallback after a failed or missing upload response. Links report false, while APK and
       // file shares are sent straight from the local paths in the request, with the app name or
       // title and no server text.
       if(mBaseShareType == BASE_SHARE_TYPE_LINK) {
           return false;
       } else if(mBaseShareType == BASE_SHARE_TYPE_APK) {
           ShareApkInfo shareApkInfo = (ShareApkInfo) shareUploadInfo;
           return ShareUtils.shareFile(context, getPackageName(), shareApkInfo.getAppName(), shareApkInfo.getApkFilePath());
       } else if(mBaseShareType == BASE_SHARE_TYPE_FILE) {
           ShareFileInfo shareFileInfo = (ShareFileInfo) shareUploadInfo;
           return ShareUtils.shareFileList(context, getPackageName(), shareFileInfo.getTitle(), shareFileInfo.getFilePathList());
       }
       return false;
    }

    @Override
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == ShareConst.SHARE_REQUEST_CODE && mShareCoreListener != null) {
            // Unlike the parent's 3000 ms rule, success here comes from the result code: RESULT_OK
            // gives true, and any other code gives false.
            boolean isSuccess = resultCode == Activity.RESULT_OK;
            mShareCoreListener.onShareComplete(isSuccess);
            mShareCoreListener = null;
            return isSuccess;
        }
        return super.onActivityResult(activity, requestCode, resultCode, data);
    }
}
