/*
 * Declares the contract for one upgrade check: start runs it and reports through
 * UpgradeCheckListener, and showDialogIfForceUpgrade reports the user's choice through
 * OnUpdateDialogActionListener. It also defines the intent action and extra names used for local
 * broadcasts, such as the one UpdateManager sends to request the update dialog.
 */
package com.xl.basic.update.teenpatti;

import android.content.Context;

import com.xl.basic.network.client.BaseNetworkClient;

public abstract class UpgradeTask {
    public static final String ACTION_SHOW_UPDATE_DIALOG = "ACTION_SHOW_UPDATE_DIALOG";
    public static final String EXTRA_UPDATE_INFO = "EXTRA_UPDATE_INFO";
    public static final String ACTION_FORCE_UPDATE_KILL_PROCESS = "ACTION_FORCE_UPDATE_KILL_PROCESS";

    public interface OnUpdateDialogActionListener {
        void onConfirmClicked(boolean isForceUpdate, boolean isSilentDownload);

        void onShow();
    }

    public interface UpgradeCheckListener {
        void onSuccess(UpdateInfo updateInfo);

        void onFail(BaseNetworkClient.ErrorInfo errorInfo);
    }

    /**
     * The flag is ignored here, so subclasses must keep it themselves to answer isManualChecked.
     */
    public UpgradeTask(boolean isManualChecked) {

    }

    public abstract void start(UpgradeCheckListener listener);

    public abstract UpdateInfo getCurrentUpgradeInfo();

    public abstract boolean isManualChecked();

    public abstract void showDialogIfForceUpgrade(Context context, UpdateInfo updateInfo,
                                                  OnUpdateDialogActionListener listener);

}
