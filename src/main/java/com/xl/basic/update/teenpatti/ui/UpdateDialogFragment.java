/*
 * Shows an update prompt as a dialog fragment. An UpgradeTaskImpl is attached through newInstance
 * and update details through setUpdateInfo. onCreateView then inflates the layout, routes the
 * confirm and close views into onClick, and fills the title, message and button text from that
 * info. Button presses go to the caller's listeners, or dismiss the dialog when none is set. When
 * the fragment is recreated, onSaveInstanceState parks the task in UpdateManager, and onCreate
 * takes it back by the task id kept in the arguments.
 */
package com.xl.basic.update.teenpatti.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.xl.basic.coreutils.log.XLLog;
import com.xl.basic.report.analytics.ThunderReport;
import com.xl.basic.update.teenpatti.R;
import com.xl.basic.update.teenpatti.UpdateInfo;
import com.xl.basic.update.teenpatti.UpdateManager;
import com.xl.basic.update.teenpatti.UpgradeTaskImpl;
import com.xl.basic.xlui.dialog.SafeDialogFragment;

public class UpdateDialogFragment extends SafeDialogFragment implements DialogInterface.OnClickListener {
    private static final String ARG_UPGRADE_TASKID = "upgrade_taskid";
    public static final String FRAGMENT_TAG_UPDATE_DIALOG = "UpdateDialogFragment";
    private static final String TAG = UpdateDialogFragment.class.getSimpleName();
    //控件
    private TextView mTvTitle;
    private TextView mTvContent;
    private TextView mTvSvContent;
    private ScrollView mSvContent;
    private ProgressBar mPbProgress;
    private TextView mTvPositiveButton;
    //回调
    private DialogInterface.OnClickListener mPositiveButtonListener;
    private DialogInterface.OnClickListener mNegativeButtonListener;
    private DialogInterface.OnDismissListener mOnDismissListener;
    private DialogInterface.OnShowListener mOnShowListener;
    //数据
    private UpdateInfo mUpdateInfo;
    private UpgradeTaskImpl mUpgradeTask;
    /**
     * Stays -1 when no task was given; newInstance stores -1 for a null task, so a recreated
     * instance looks up -1.
     */
    private long mUpgradeTaskId = -1L;

    public static UpdateDialogFragment newInstance(UpgradeTaskImpl upgradeTask) {
        final long taskId = upgradeTask != null ? upgradeTask.getTaskId() : -1L;
        Bundle args = new Bundle(9);
        args.putLong(ARG_UPGRADE_TASKID, taskId);
        UpdateDialogFragment fragment = new UpdateDialogFragment();
        fragment.setArguments(args);
        // The task object itself is held only in this field, not in the arguments bundle, so after
        // recreation onCreate has to recover it by id.
        fragment.setUpgradeTask(upgradeTask);
        return fragment;
    }

    public void setUpgradeTask(UpgradeTaskImpl upgradeTask) {
        mUpgradeTask = upgradeTask;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        XLLog.d(TAG, "onCreate: " + Integer.toHexString(hashCode()));
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mUpgradeTaskId = getArguments().getLong(ARG_UPGRADE_TASKID, mUpgradeTaskId);
        }
        // Runs only on recreation, when the fields set by newInstance and the setters are gone.
        // The task is removed from UpdateManager once found, so the registry does not keep holding
        // it. It is then handed this new instance through setupUpdateDialog.
        if (savedInstanceState != null) {
            if (mUpgradeTask == null) {
                mUpgradeTask = UpdateManager.getInstance().getUpgradeTask(mUpgradeTaskId);
                if (mUpgradeTask != null) {
                    UpdateManager.getInstance().removeUpgradeTask(mUpgradeTask.getTaskId());
                    mUpgradeTask.setupUpdateDialog(this);
                }
            }
            // The info passed to setUpdateInfo is not saved, so it is rebuilt from the task's
            // current upgrade info.
            if (mUpdateInfo == null && mUpgradeTask != null) {
                mUpdateInfo = mUpgradeTask.getCurrentUpgradeInfo();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        XLLog.d(TAG, "onCreateView: " + Integer.toHexString(hashCode()));
        // Must come before inflating because requestFeature in initDialogAndBackground has to be
        // called before the dialog window gets its content.
        initDialogAndBackground();
        View view = inflater.inflate(R.layout.tp_fragment_update_dialog_new, container);
        initViews(view);
        // Has to follow initViews, since the title, message and button setters skip their update
        // while the views are still null.
        displayUpdateInfo();
        return view;
    }

    //初始化 对话框 背景
    private void initDialogAndBackground() {
        if (getDialog() == null) {
            return;
        }

        if (mOnShowListener != null) {
            getDialog().setOnShowListener(mOnShowListener);
        }

        Window dialogWindow = getDialog().getWindow();
        if (dialogWindow == null) {
            return;
        }
        dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
        dialogWindow.setBackgroundDrawableResource(R.drawable.tp_update_dialog_bg);
    }

    private void adjustDialogBackground() {
        if (getDialog() == null || getContext() == null) {
            return;
        }

        getContext().getResources().getDisplayMetrics();

        Window dialogWindow = getDialog().getWindow();
        if (dialogWindow == null) {
            return;
        }

        // Width comes from a fixed dimension and height wraps the content. This is applied from
        // onStart, after super.onStart has shown the dialog, so the window's size is already in
        // place.
        dialogWindow.setLayout(getResources().getDimensionPixelSize(R.dimen.tp_update_dialog_width), ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogWindow.setBackgroundDrawableResource(R.drawable.tp_update_dialog_bg);
    }

    //初始化 view
    private void initViews(View view) {
        mTvTitle = view.findViewById(R.id.tv_title);
        mTvContent = view.findViewById(R.id.tv_content);
        mSvContent = view.findViewById(R.id.sv_content);
        mTvSvContent = view.findViewById(R.id.tv_scroll_content);
        mTvPositiveButton = view.findViewById(R.id.tv_confirm_btn);
        mTvPositiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both clickable views reuse the DialogInterface onClick below, so the same
                // listener-or-dismiss rule covers the confirm and close actions.
                UpdateDialogFragment.this.onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
            }
        });

        View ivClose = view.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateDialogFragment.this.onClick(getDialog(), DialogInterface.BUTTON_NEGATIVE);
            }
        });

        mPbProgress = view.findViewById(R.id.pb_progress);

        setCanceledOnTouchOutside(false);

        // Runs after every layout pass and is never removed. When the message wraps past 8 lines
        // (for example 12), the plain text view is hidden but keeps its space, and the same text
        // is shown in the scroll view instead.
        mTvContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int lineCount = mTvContent.getLayout().getLineCount();

                if (lineCount > 8) {
                    mTvContent.setVisibility(View.INVISIBLE);
                    mSvContent.setVisibility(View.VISIBLE);
                    mTvSvContent.setText(mTvContent.getText());
                }
            }
        });
    }

    //显示升级信息
    private void displayUpdateInfo() {
        if (mUpdateInfo == null) {
            return;
        }

        setTitle(mUpdateInfo.getTitle(getContext()));
        setMessage(mUpdateInfo.getDesc(getContext()));

        // A forced upgrade cannot be cancelled with back. The button then reads "install" when the
        // update lands as a download whose APK is already on the device, and otherwise uses the
        // info's own positive text.
        setCancelable(!mUpdateInfo.isForceUpgrade());
        setCanceledOnTouchOutside(false);
        //设置安装 or 升级
        if ("download".equals(mUpdateInfo.getLandType()) && mUpdateInfo.isApkDownloaded()) {
            //显示安装
            setConfirmButtonText(R.string.upgrade_dialog_install);
        } else {
            //显示升级
            setConfirmButtonText(mUpdateInfo.getPositiveButtonText(getContext()));
        }
    }

    @Override
    public void onStart() {
        // super.onStart shows the dialog; any exception from it is reported and swallowed, so the
        // window size is still adjusted.
        try {
            super.onStart();
        } catch (Exception e) {
            e.printStackTrace();
            ThunderReport.postCatchedException(e);
        }

        adjustDialogBackground();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Parks the live task so that onCreate in the recreated instance can find it by
        // mUpgradeTaskId.
        if (mUpgradeTask != null) {
            UpdateManager.getInstance().putUpgradeTask(mUpgradeTask);
        }
    }

    @Override
    public void onDestroyView() {
        if (getDialog() != null) {
            // Drops the dialog's reference to the caller's show listener once the view is gone.
            getDialog().setOnShowListener(null);
        }
        super.onDestroyView();
    }

    //设置数据
    public void setUpdateInfo(UpdateInfo updateInfo) {
        mUpdateInfo = updateInfo;
    }

    public void setCanceledOnTouchOutside(boolean cancelable) {
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(cancelable);
        }
    }

    public void setOnShowListener(DialogInterface.OnShowListener onShowListener) {
        mOnShowListener = onShowListener;

        if (getDialog() != null) {
            getDialog().setOnShowListener(mOnShowListener);
        }
    }

    //设置标题
    public void setTitle(CharSequence title) {
        if (mTvTitle != null) {
            if (title != null) {
                mTvTitle.setText(title);
            } else {
                // A null title falls back to a generic tips string rather than leaving the
                // previous text.
                mTvTitle.setText(R.string.commonui_dialog_title_tips);
            }
        }
    }

    //设置内容
    public UpdateDialogFragment setMessage(CharSequence message) {
        if (mTvContent != null) {
            // A null message clears the text.
            mTvContent.setText(message == null ? "" : message);
        }
        return this;
    }

    //设置对话框 底部按钮文字
    public UpdateDialogFragment setConfirmButtonText(int resId) {
        if (mTvPositiveButton != null) {
            mTvPositiveButton.setText(resId);
        }
        return this;
    }

    public UpdateDialogFragment setConfirmButtonText(CharSequence text) {
        if (mTvPositiveButton != null) {
            mTvPositiveButton.setText(text);
        }
        return this;
    }

    public UpdateDialogFragment setConfirmButtonEnable(boolean enable) {
        if (mTvPositiveButton != null) {
            mTvPositiveButton.setEnabled(enable);
        }
        return this;
    }

    //设置 进度
    public void setUpdatingProgress(int progress) {
        // Needs onCreateView to have run, since mPbProgress is only assigned in initViews.
        mPbProgress.setProgress(progress);
    }

    public UpdateDialogFragment setOnClickConfirmButtonListener(DialogInterface.OnClickListener listener) {
        mPositiveButtonListener = listener;
        return this;
    }

    public UpdateDialogFragment setOnClickCancelButtonListener(DialogInterface.OnClickListener listener) {
        mNegativeButtonListener = listener;
        return this;
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        // Stores the listener instead of passing it to the superclass; onDismiss calls it after
        // the superclass has done its own dismiss handling.
        mOnDismissListener = listener;
    }

    //事件响应
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only positive and negative are handled; any other which value does nothing.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                if (mPositiveButtonListener != null) {
                    mPositiveButtonListener.onClick(dialog, which);
                } else {
                    dismiss();
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                if (mNegativeButtonListener != null) {
                    mNegativeButtonListener.onClick(dialog, which);
                } else {
                    dismiss();
                }
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onDestroy() {
        XLLog.d(TAG, "onDestroy: " + Integer.toHexString(hashCode()));
        // Clears every caller callback and the button's click listener so that nothing outside
        // keeps being referenced after the fragment is destroyed.
        mPositiveButtonListener = null;
        mNegativeButtonListener = null;
        mOnDismissListener = null;
        mOnShowListener = null;
        if (mTvPositiveButton != null) {
            mTvPositiveButton.setOnClickListener(null);
        }
        super.onDestroy();
    }
}
