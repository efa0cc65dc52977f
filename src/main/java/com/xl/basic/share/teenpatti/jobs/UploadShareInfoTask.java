/*
 * First share step: on the thread pool, it turns the ShareUploadInfo into a ShareNetworkResponse.
 * It then either hands that response to a chained ShareLinkTransformTask or delivers it to the
 * callback on the UI thread. Instances come only from create, and cancel passes on to the chained
 * task.
 */
package com.xl.basic.share.teenpatti.jobs;

import com.xl.basic.coreutils.android.AndroidUtil;
import com.xl.basic.coreutils.concurrent.XLThreadPool;
import com.xl.basic.share.teenpatti.ShareNetworkClient;
import com.xl.basic.share.teenpatti.model.ShareUploadInfo;

public class UploadShareInfoTask extends ShareStepTask {
    private static final String TAG = "ShareNetworkClient";

    public static final String API_UPLOAD_SHARE_INFO = "/api/share/v2/vb_share/info/add";

    private ShareNetworkClient.Callback mCallback;
    private ShareLinkTransformTask mNextTask;
    private String mPlatformType;
    private ShareUploadInfo mShareNetInfo;


    private UploadShareInfoTask() {
        super(XLThreadPool.getExecutorService());
    }

    public static UploadShareInfoTask create(String platformType,
                                             ShareUploadInfo info,
                                             ShareNetworkClient.Callback callback) {
        UploadShareInfoTask task = new UploadShareInfoTask();
        task.mCallback = callback;
        task.mPlatformType = platformType;
        task.mShareNetInfo = info;

        return task;
    }

    public UploadShareInfoTask setNextTask(ShareLinkTransformTask task) {
        this.mNextTask = task;
        return this;
    }

    private void doCallback(final ShareNetworkClient.Callback callback, final ShareNetworkClient.ShareNetworkResponse response) {
        // A null response skips the chained step, so the callback hears of it directly. The
        // chained task runs on its own executor, which stays null unless set, so it then runs
        // inline on this worker thread.
        if (mNextTask != null && response != null) {
            mNextTask.setResponse(response);
            mNextTask.execute();
        } else {
            if (AndroidUtil.isCurrentInMainThread()) {
                callback.onNetworkResponse(response);
            } else {
                XLThreadPool.executeOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onNetworkResponse(response);
                    }
                });
            }
        }
    }

    @Override
    public void run() {
        if (mShareNetInfo == null) {
            doCallback(mCallback, null);
            return;
        }

        if (!mShareNetInfo.isNeedUploadToServer()) {
            // Info that needs no upload is answered from its stored server info, with no request
            // made.
            doCallback(mCallback, new ShareNetworkClient.ShareNetworkResponse(
                    mShareNetInfo.getServerShareInfo(), 0));
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        // Cancelling the chained task too makes its posted callback get dropped.
        if (mNextTask != null && !mNextTask.isCancelled()) {
            mNextTask.cancel();
        }
    }
}
