/*
 * Shares through the system rather than a fixed app package, and reports the outcome to the
 * listener straight away instead of waiting for onActivityResult.
 */
package com.xl.basic.share.teenpatti.core;

import android.content.Context;

import com.xl.basic.share.teenpatti.ShareUtils;
import com.xl.basic.share.teenpatti.model.ShareApkInfo;
import com.xl.basic.share.teenpatti.model.ShareFileInfo;
import com.xl.basic.share.teenpatti.model.ShareLinkInfo;

public class SystemShareCore extends ShareCore {

    @Override
    protected boolean shareFile(Context context, ShareFileInfo fileInfo,
            ShareCoreListener shareCoreListener) {
        // Returns false because the outcome is reported before the method returns.
        boolean isShareSuccess = ShareUtils.shareFileListToSys(context, fileInfo.getFilePathList());
        if (shareCoreListener != null) {
            shareCoreListener.onShareComplete(isShareSuccess);
        }
        return false;
    }

    @Override
    protected boolean shareLink(Context context, ShareLinkInfo linkInfo, ShareCoreListener listener) {
        boolean isShareSuccess = ShareUtils
                .shareTextToSYS(context, linkInfo.getUri(), linkInfo.getTitle());
        // hideLoading runs before onShareComplete, so the loading state is gone when the result
        // arrives.
        listener.hideLoading();
        listener.onShareComplete(isShareSuccess);
        return false;
    }

    @Override
    protected boolean shareApk(Context context, ShareApkInfo shareApkInfo,
            final ShareCoreListener listener) {
        return false;
    }
}
