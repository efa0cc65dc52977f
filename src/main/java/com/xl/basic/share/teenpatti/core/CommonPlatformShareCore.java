/*
 * Shares files, links and APK invitations to the one app package given at construction, then
 * decides later whether each share worked. Links that request it, and every APK share, are first
 * uploaded through the network client; the callback builds the share from the server response
 * unless cancel() has already run. When a share is launched from an Activity context, the listener
 * and start time are stored and the outcome is reported from onActivityResult. Otherwise the
 * listener is told at once. mBaseShareType is never set or read here; subclasses set it and read
 * it.
 */
package com.xl.basic.share.teenpatti.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.xl.basic.coreutils.misc.UriUtil;
import com.xl.basic.share.teenpatti.ShareConst;
import com.xl.basic.share.teenpatti.ShareNetworkClient;
import com.xl.basic.share.teenpatti.ShareUtils;
import com.xl.basic.share.teenpatti.jobs.Cancellable;
import com.xl.basic.share.teenpatti.model.ServerShareInfo;
import com.xl.basic.share.teenpatti.model.ShareApkInfo;
import com.xl.basic.share.teenpatti.model.ShareFileInfo;
import com.xl.basic.share.teenpatti.model.ShareLinkInfo;

import java.util.Collections;

public class CommonPlatformShareCore extends ShareCore implements Cancellable {
    /**
     * Base share kinds that subclasses store in mBaseShareType to steer their own response
     * handling.
     */
    protected static final int BASE_SHARE_TYPE_LINK = 1;
    protected static final int BASE_SHARE_TYPE_APK = 2;
    protected static final int BASE_SHARE_TYPE_FILE = 3;
    /**
     * Set by cancel(). Upload callbacks return early once it is true, so neither hideLoading nor
     * onShareComplete is called. Only the constructor resets it.
     */
    private boolean mCancelled = false;
    /**
     * Pending listener. It is held only between a share launched from an Activity and the matching
     * onActivityResult, which clears it.
     */
    private ShareCoreListener mShareCoreListener;

    protected String mPackageName;
    /**
     * Time in milliseconds when the last share intent was launched; onActivityResult measures the
     * elapsed time from this value.
     */
    protected Long mStartShareTime = 0L;
    protected int mBaseShareType;

    public CommonPlatformShareCore(String packageName) {
        mPackageName = packageName;
        setCancelled(false);
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    public void setCancelled(boolean cancelled) {
        mCancelled = cancelled;
    }

    @Override
    protected boolean shareFile(Context context, ShareFileInfo fileInfo,
            ShareCoreListener shareCoreListener) {
        boolean isSuccess = ShareUtils.shareFileList(context, mPackageName, fileInfo.getTitle(),
                fileInfo.getFilePathList());
        // A deferred result needs an Activity, since only an Activity receives onActivityResult.
        // From any other context, or when launching failed, the outcome is reported immediately.
        if (ShareUtils.isContextActivity(context) && isSuccess) {
            mStartShareTime = System.currentTimeMillis();
            mShareCoreListener = shareCoreListener;
        } else {
            shareCoreListener.onShareComplete(isSuccess);
        }
        return false;
    }

    @Override
    protected boolean shareLink(Context context, ShareLinkInfo linkInfo,
            final ShareCoreListener listener) {
        // Upload path. It returns true because hideLoading and the outcome arrive later from the
        // callback, and the shared URL and text come from the server response rather than from
        // linkInfo.
        if (linkInfo.isNeedUploadToServer()) {
            ShareNetworkClient.uploadShareNetInfo(mPackageName, linkInfo, new ShareNetworkClient.Callback() {
                @Override
                public void onNetworkResponse(ShareNetworkClient.ShareNetworkResponse shareNetworkResponse) {
                    // After cancel() the response is dropped, leaving the loading state and the
                    // listener untouched.
                    if (isCancelled()) {
                        return;
                    }
                    boolean isSuccess = false;
                    // A null or unsuccessful response skips sharing, so isSuccess stays false and
                    // onShareComplete(false) follows.
                    if (shareNetworkResponse != null && shareNetworkResponse.isSuccess()) {
                        isSuccess = ShareUtils.shareText(context, mPackageName,
                                shareNetworkResponse.getShareUrl(),
                                shareNetworkResponse.getShareText());
                    }
                    listener.hideLoading();
                    if (ShareUtils.isContextActivity(context) && isSuccess) {
                        mStartShareTime = System.currentTimeMillis();
                        mShareCoreListener = listener;
                    } else {
                        listener.onShareComplete(isSuccess);
                    }
                }
            });
            return true;
        }
        // Local path: the link's own URI and title are shared, and false is returned because
        // everything is settled before the method returns.
        boolean isSuccess = ShareUtils.shareText(context, mPackageName, linkInfo.getUri(),
                linkInfo.getTitle());
        listener.hideLoading();
        if (ShareUtils.isContextActivity(context) && isSuccess) {
            // 因为分享完成的回调每个app都不一样，需要其它方式判断
            mStartShareTime = System.currentTimeMillis();
            mShareCoreListener = listener;
        } else {
            listener.onShareComplete(isSuccess);
        }
        return false;
    }

    @Override
    protected boolean shareApk(final Context context, final ShareApkInfo shareApkInfo,
            final ShareCoreListener listener) {
        // Every APK share goes through the upload. The server's share URL gets a pagefrom query
        // parameter taken from shareApkInfo.getFrom() before it is shared.
        ShareNetworkClient.uploadShareNetInfo(mPackageName, shareApkInfo, new ShareNetworkClient.Callback() {
            @Override
            public void onNetworkResponse(ShareNetworkClient.ShareNetworkResponse shareNetworkResponse) {
                if (isCancelled()) {
                    return;
                }
                boolean isSuccess = false;
                if (shareNetworkResponse != null && shareNetworkResponse.isSuccess()) {
                    String shareUrl = UriUtil.appendQueryParams(shareNetworkResponse.getShareUrl(),
                            Collections.singletonMap("pagefrom",
                                    shareApkInfo.getFrom()));
                    isSuccess = ShareUtils.shareText(context, mPackageName, shareUrl,
                            shareNetworkResponse.getShareText());
                }
                listener.hideLoading();
                if (ShareUtils.isContextActivity(context) && isSuccess) {
                    mStartShareTime = System.currentTimeMillis();
                    mShareCoreListener = listener;
                } else {
                    listener.onShareComplete(isSuccess);
                }
            }
        });
        return true;
    }

    public String getPackageName() {
        return mPackageName;
    }

    @Override
    public void cancel() {
        setCancelled(true);
    }

    /**
     * Any non-null response passes unless it is a ShareNetworkResponse, in which case its own
     * isSuccess() decides; a null response always fails.
     */
    protected static <T extends ServerShareInfo> boolean isShareResponseSuccess(T response) {
        return response != null
                && (!(response instanceof ShareNetworkClient.ShareNetworkResponse)
                || ((ShareNetworkClient.ShareNetworkResponse) response).isSuccess());
    }

    @Override
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Only the share request code with a pending listener is handled here; other results go to
        // the base class, which returns false.
        if (requestCode == ShareConst.SHARE_REQUEST_CODE && mShareCoreListener != null) {
            // 因为分享完成的回调每个app都不一样，需要其它方式判断
            boolean isSuccess = System.currentTimeMillis() - mStartShareTime
                    >= 3000L;
            // The share counts as done only if at least 3000 ms passed since launch. A result
            // after 1200 ms gives false, and one after 4500 ms gives true.
            mShareCoreListener.onShareComplete(isSuccess);
            // Cleared so that a later result with the share request code is not reported twice.
            mShareCoreListener = null;
            return isSuccess;
        }
        return super.onActivityResult(activity, requestCode, resultCode, data);
    }
}
