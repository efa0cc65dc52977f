/*
 * Behaves exactly like its parent dialog and differs only in layout. The overridden hook asks the
 * view holder for its style-2 view, which each parent constructor then wraps and wires.
 */
package com.xl.basic.xlui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class XLBasicAlertDialog2 extends XLBasicAlertDialog {
    public XLBasicAlertDialog2(Context context) {
        super(context);
    }

    public XLBasicAlertDialog2(Context context, int theme) {
        super(context, theme);
    }

    protected XLBasicAlertDialog2(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected View onInflateBasicAlertDialogView(Context context) {
        return BasicAlertDialogViewHolder.inflateBasicAlertDialogViewOfStyle2(context, null);
    }
}
