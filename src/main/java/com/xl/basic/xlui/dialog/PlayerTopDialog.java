/*
 * After each show and each dismiss, finds the Activity behind the dialog's context and, if it
 * implements OnDialogStateChangeListener, calls its onDialogShow or onDialogDismiss. The
 * constructors only forward to the base class.
 */
package com.xl.basic.xlui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;

/**
 * Notifies the hosting activity when the dialog is shown or dismissed.
 */
public class PlayerTopDialog extends XLBaseDialog {

    public PlayerTopDialog(Context context) {
        super(context);
    }

    public PlayerTopDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public PlayerTopDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void show() {
        // The listener is told only after the base show has run; dismiss below follows the same
        // order.
        super.show();
        Activity activity = getActivityContext(getContext());
        if (activity instanceof OnDialogStateChangeListener) {
            ((OnDialogStateChangeListener) activity).onDialogShow();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        Activity activity = getActivityContext(getContext());
        if (activity instanceof OnDialogStateChangeListener) {
            ((OnDialogStateChangeListener) activity).onDialogDismiss();
        }
    }

    /**
     * Unwraps ContextWrapper layers recursively, e.g. a themed wrapper around an Activity yields
     * that Activity; a null context or a chain without an Activity gives null, and the instanceof
     * checks then skip the call.
     */
    private static Activity getActivityContext(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return getActivityContext(((ContextWrapper) context).getBaseContext());
        }

        return null;
    }
}
