/*
 * Hosts the update prompt as a dialog fragment inside its own activity, so it can be opened from
 * the application context. start() packs the UpdateInfo into the intent; onCreate() reads it back,
 * finishes if it is absent, and otherwise shows the dialog. Every dismissal ends the activity, and
 * confirming installs the APK from the path derived from the same info.
 */
package com.xl.basic.update.teenpatti.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.xl.basic.coreutils.application.XLApplicationBase;
import com.xl.basic.coreutils.log.XLLog;
import com.xl.basic.update.teenpatti.UpdateInfo;
import com.xl.basic.update.teenpatti.UpdatePref;
import com.xl.basic.update.teenpatti.XLUpdateUtil;
import com.xl.basic.update.teenpatti.download.UpgradeDownloader;

public class UpdateDialogActivity extends FragmentActivity {
    private static final String TAG = "UpdateDialogActivity";
    private static final String EXTRA_KEY_UPDATE_INFO = "EXTRA_KEY_UPDATE_INFO";
    private UpdateInfo mUpdateInfo;

    public static void start(UpdateInfo updateInfo) {
        XLLog.d(TAG, "start()");
        Context context = XLApplicationBase.getApplicationContext();
        Intent intent = new Intent(context, UpdateDialogActivity.class);
        // Required when starting an activity from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The cast picks the Parcelable overload of putExtra, matching getParcelableExtra in
        // onCreate.
        intent.putExtra(EXTRA_KEY_UPDATE_INFO, (Parcelable) updateInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUpdateInfo = getIntent().getParcelableExtra(EXTRA_KEY_UPDATE_INFO);

        if (mUpdateInfo == null) {
            finish();
        } else {
            showUpdateDialog();
        }
        // The show time is saved even when the activity finishes for lack of info.
        UpdatePref.setUpdateDlgLastShowTs(System.currentTimeMillis());
    }

    private void showUpdateDialog() {
        UpdateDialogFragment updateDialogFragment = new UpdateDialogFragment();
        updateDialogFragment.setUpdateInfo(mUpdateInfo);
        updateDialogFragment.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
            }
        });
        updateDialogFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Any dismissal, from either button or otherwise, finishes the host activity.
                finish();
            }
        });
        updateDialogFragment.setOnClickCancelButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        updateDialogFragment.setOnClickConfirmButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Installs from the cache path for this info; this code does not check that the
                // file exists there.
                XLUpdateUtil.installUpgradeApk(UpdateDialogActivity.this,
                        UpgradeDownloader.getApkDownloadPath(mUpdateInfo));
                dialog.dismiss();
            }
        });

        Fragment restoredFragment = getSupportFragmentManager().findFragmentByTag("UpdateDialogFragment");
        // Removes a dialog already held under the same tag, such as one restored when the activity
        // was recreated, so only the new one is shown.
        if (restoredFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(restoredFragment).commit();
        }
        updateDialogFragment.show(getSupportFragmentManager(), "UpdateDialogFragment");
    }
}
