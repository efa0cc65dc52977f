/*
 * Shows a platform AlertDialog with an optional title, message and two buttons, using a fluent
 * Builder and a reflection helper that can keep the dialog open after a positive click. The
 * Builder's setters only record values, and show() reads them all at once, wires each present
 * button to the matching DialogClickListener method and shows the dialog. In the keep-open case,
 * the positive handler writes false into Dialog's private mShowing field through setDialogShowing,
 * then posts a task that writes true back.
 */
package one.library.dailog.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.lang.reflect.Field;

import one.library.dailog.DialogClickListener;
import one.library.dailog.wrap.DetachableClickListener;

@SuppressWarnings("all")
public class AlertDialogHelper {

    /**
     * 控制 dialog 按钮点击后是否关闭
     */
    public static void setDialogShowing(DialogInterface dialog, boolean isShowing) throws Exception {
        if (dialog == null) {
            return;
        }
        Class superClass = getSuperDialogClass(dialog.getClass());
        if (superClass != null) {
            Field mShowingField = superClass.getDeclaredField("mShowing");
            mShowingField.setAccessible(true);
            mShowingField.setBoolean(dialog, isShowing);
        }
    }

    /**
     * Recurses up the superclass chain until it reaches the class named android.app.Dialog. If the
     * chain ends first, getSuperclass returns null, the next getName call throws
     * NullPointerException, and the catch passes it on unchanged.
     */
    private static Class getSuperDialogClass(Class clz) {
        try {
            if (clz.getName().equals("android.app.Dialog")) {
                return clz;
            }
            return getSuperDialogClass(clz.getSuperclass());
        } catch (Exception e) {
            throw e;
        }
    }


    public static class Builder {

        private String mTitle;

        private String mContent;

        private String mPositiveBtn;

        private String mNegativeBtn;

        /**
         * Defaults to false, so unless setCancelable(true) is called, the dialog ignores the back
         * key and touches outside it.
         */
        private boolean mCancelable;

        /**
         * This affects only the positive button. The negative button is always closed by the
         * framework after its callback.
         */
        private boolean mClickNotDismiss;

        /**
         * May stay null, and each button handler checks it before calling it.
         */
        private DialogClickListener mCallback;


        public Builder setTitle(String title) {
            this.mTitle = title;
            return this;
        }

        public Builder setContent(String content) {
            this.mContent = content;
            return this;
        }

        public Builder setPositiveBtn(String positiveBtn) {
            this.mPositiveBtn = positiveBtn;
            return this;
        }

        public Builder setNegativeBtn(String negativeBtn) {
            this.mNegativeBtn = negativeBtn;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.mCancelable = cancelable;
            return this;
        }

        public Builder setCallback(DialogClickListener callback) {
            this.mCallback = callback;
            return this;
        }

        /**
         * @param clickNotDismiss 按钮点击后是否关闭
         */
        public Builder setClickNotDismiss(boolean clickNotDismiss) {
            this.mClickNotDismiss = clickNotDismiss;
            return this;
        }


        /**
         * Each call builds a new dialog from the current field values, so one Builder can show
         * several dialogs. A null or empty button text leaves that button out and its listener
         * null.
         */
        public AlertDialog show(Context context) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(mTitle)
                    .setMessage(mContent)
                    .setCancelable(mCancelable);

            DetachableClickListener negativeClickListener = null;
            DetachableClickListener positiveClickListener = null;

            if (!TextUtils.isEmpty(mNegativeBtn)) {
                negativeClickListener = DetachableClickListener.wrap((dialog, which) -> {
                    if (mCallback != null) {
                        mCallback.onNegativeButtonClick();
                    }
                });
                builder.setNegativeButton(mNegativeBtn, negativeClickListener);
            }
            if (!TextUtils.isEmpty(mPositiveBtn)) {
                positiveClickListener = DetachableClickListener.wrap((dialog, which) -> {
                    if (mCallback != null) {
                        mCallback.onPositiveButtonClick();
                    }
                    // Runs inside the click, before the framework's automatic dismiss, so clearing
                    // mShowing here stops that dismiss. mShowing is set back once that dismiss has
                    // run, so a later dismiss() still closes the dialog.
                    if (mClickNotDismiss) {
                        // A failure is only printed. In that case mShowing keeps its value and the
                        // dialog closes as usual.
                        try {
                            setDialogShowing(dialog, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        new Handler(Looper.getMainLooper()).post(() -> {
                            try {
                                setDialogShowing(dialog, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                    }
                });
                builder.setPositiveButton(mPositiveBtn, positiveClickListener);
            }
            // The builder's create() is used instead of its show() so the outside-touch setting
            // can be applied before the dialog appears.
            final AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(mCancelable);
            dialog.show();

            // Called after show() with the shown dialog, and only for buttons that were actually
            // added.
            if (positiveClickListener != null) {
                positiveClickListener.clearOnDetach(dialog);
            }
            if (negativeClickListener != null) {
                negativeClickListener.clearOnDetach(dialog);
            }
            return dialog;
        }

    }
}
