/*
 * Builds a dialog fragment that shows an optional title, an optional message and up to two
 * buttons, all passed in as strings. newInstance stores the four strings under fixed keys in the
 * fragment's arguments, and onCreateDialog reads them back, so the dialog can be rebuilt from its
 * arguments alone. Each button's click first calls dismissDialog and then reports to
 * mClickListener if one is set; both come from AbsBaseDialog.
 */
package one.library.dailog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import one.library.dailog.wrap.DetachableClickListener;

/**
 * 提示信息弹出框
 */
public final class TipInfoDialog extends AbsBaseDialog {

    private static final String INTENT_EXTRA_KEY_TIP_TITLE = "extra_tip_title";

    private static final String INTENT_EXTRA_KEY_TIP_INFO = "extra_tip_info";

    private static final String INTENT_EXTRA_KEY_TIP_NEGATIVE_BTN = "extra_tip_negative_btn";

    private static final String INTENT_EXTRA_KEY_TIP_POSITIVE_BTN = "extra_tip_positive_btn";


    /**
     * A null or empty string for any of the four values leaves that part out, so there is no
     * title, no message or no button.
     */
    public static TipInfoDialog newInstance(String title, String info, String negativeBtn, String positiveBtn) {
        final Bundle args = new Bundle();
        args.putString(INTENT_EXTRA_KEY_TIP_TITLE, title);
        args.putString(INTENT_EXTRA_KEY_TIP_INFO, info);
        args.putString(INTENT_EXTRA_KEY_TIP_NEGATIVE_BTN, negativeBtn);
        args.putString(INTENT_EXTRA_KEY_TIP_POSITIVE_BTN, positiveBtn);
        final TipInfoDialog fragment = new TipInfoDialog();
        fragment.setArguments(args);
        return fragment;
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Context context = getContext();
        final Bundle args = getArguments();
        // Both must be present. A fragment without arguments, such as one made with the plain
        // constructor instead of newInstance, throws here rather than showing an empty dialog.
        if (context == null || args == null) {
            throw new NullPointerException();
        }
        final String title = args.getString(INTENT_EXTRA_KEY_TIP_TITLE);
        final String info = args.getString(INTENT_EXTRA_KEY_TIP_INFO);
        final String negBtn = args.getString(INTENT_EXTRA_KEY_TIP_NEGATIVE_BTN);
        final String posBtn = args.getString(INTENT_EXTRA_KEY_TIP_POSITIVE_BTN);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(info)) {
            builder.setMessage(info);
        }

        // These stay null when their button text is empty, and the null checks after show() rely
        // on that.
        DetachableClickListener cancelListener = null;
        DetachableClickListener commitListener = null;
        if (!TextUtils.isEmpty(negBtn)) {
            // The dialog is dismissed before the negative callback runs. The positive handler
            // below follows the same order and calls onPositiveButtonClick instead.
            cancelListener = DetachableClickListener.wrap((dialog, which) -> {
                dismissDialog();
                if (mClickListener != null) {
                    mClickListener.onNegativeButtonClick();
                }
            });
            builder.setNegativeButton(negBtn, cancelListener);
        }
        if (!TextUtils.isEmpty(posBtn)) {
            commitListener = DetachableClickListener.wrap((dialog, which) -> {
                dismissDialog();
                if (mClickListener != null) {
                    mClickListener.onPositiveButtonClick();
                }
            });
            builder.setPositiveButton(posBtn, commitListener);
        }

        // The dialog is built and shown here. Only after that is clearOnDetach given each listener
        // that was created, with this shown dialog, which is then returned to the fragment.
        final AlertDialog dialog = builder.show();
        if (commitListener != null) {
            commitListener.clearOnDetach(dialog);
        }
        if (cancelListener != null) {
            cancelListener.clearOnDetach(dialog);
        }
        return dialog;
    }


}
