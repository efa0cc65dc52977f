/*
 * Dispatches a share request to the file, link or APK handler according to the runtime type of the
 * ShareInfo. Any other type, including null, returns false without calling the listener.
 * Subclasses implement the three handlers and may override onActivityResult, which here reports
 * the result as not handled.
 */
package com.xl.basic.share.teenpatti.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.xl.basic.share.teenpatti.model.ShareApkInfo;
import com.xl.basic.share.teenpatti.model.ShareFileInfo;
import com.xl.basic.share.teenpatti.model.ShareInfo;
import com.xl.basic.share.teenpatti.model.ShareLinkInfo;

public abstract class ShareCore {
    /**
     * Set on every share() call before dispatch, even when no handler matches; getListener()
     * returns it.
     */
    private ShareCoreListener mShareCoreListener;

    public boolean share(Context context, ShareInfo shareInfo, ShareCoreListener listener) {
        mShareCoreListener = listener;
        if (shareInfo instanceof ShareFileInfo) {
            return shareFile(context, (ShareFileInfo) shareInfo, listener);
        } else if (shareInfo instanceof ShareLinkInfo) {
            return shareLink(context, (ShareLinkInfo) shareInfo, listener);
        } else if (shareInfo instanceof ShareApkInfo) {
            return shareApk(context, (ShareApkInfo) shareInfo, listener);
        }
        return false;
    }

    protected abstract boolean shareFile(Context context,
            ShareFileInfo linkInfo, ShareCoreListener shareCoreListener);

    protected abstract boolean shareLink(Context context,
            ShareLinkInfo shareInfo, final ShareCoreListener listener);

    protected abstract boolean shareApk(Context context,
            ShareApkInfo shareApkInfo, final ShareCoreListener listener);

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode,
            Intent data) {
        return false;
    }

    public ShareCoreListener getListener() {
        return mShareCoreListener;
    }
}
