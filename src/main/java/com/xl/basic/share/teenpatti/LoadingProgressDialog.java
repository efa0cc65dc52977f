package com.xl.basic.share.teenpatti;

import android.content.Context;

import com.xl.basic.xlui.dialog.AlertIndicatorDialog;

/**
 * The spinner shown while a share is prepared; Back cancels it, which cancels the share.
 */
public class LoadingProgressDialog extends AlertIndicatorDialog {

    public LoadingProgressDialog(Context context) {
        super(context);
        withLoadingIndicator();
        setCancelable(true);
        // Touches outside do not cancel, so only Back stops the share.
        setCanceledOnTouchOutside(false);
    }
}
