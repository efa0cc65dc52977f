/*
 * Adds no behaviour of its own: each constructor passes its arguments unchanged to the matching
 * Dialog constructor, giving the app's dialogs one common type to build on.
 */
package com.xl.basic.xlui.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the app's own dialogs.
 */
public class XLBaseDialog extends Dialog {

    public XLBaseDialog(Context context) {
        super(context);
    }

    public XLBaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected XLBaseDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
}
