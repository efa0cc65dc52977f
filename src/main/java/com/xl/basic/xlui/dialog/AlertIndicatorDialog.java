/*
 * Shows a centered indicator dialog whose content view holds an icon, a message, a percent label
 * and a progress bar, all bound once in the constructor. Callers switch between the still icon and
 * the spinning bar with withLoadingIndicator and noLoadingIndicator, and update the text through
 * the setters; buildLoadingIndicatorDialog returns one already in loading mode.
 */
package com.xl.basic.xlui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.xl.basic.xlui.R;

/**
 * the alert indicator in the center
 *
 * Result:
 *       -----------------------------------
 *      |                   |
 *      |     icon          |
 *      |     message       |
 *      |                   |
 *      ------------------------------------
 */

public class AlertIndicatorDialog extends XLBaseDialog {

    protected ImageView mIconIV = null;
    private TextView mMessageTV = null;
    private TextView mPercentTV = null;
    private ProgressBar mProgressBar;

    public AlertIndicatorDialog(Context context) {
        super(context, R.style.ThemeCommonUI_IndicatorDialog);
        initView();
    }

    /**
     * Views can only be found after setContentView, and every setter below uses these fields, so
     * this runs from the constructor.
     */
    private void initView() {
        setContentView(R.layout.commonui_alert_indicator_view);
        mIconIV = (ImageView) findViewById(R.id.iv_icon);
        mMessageTV = (TextView) findViewById(R.id.tv_message);
        mPercentTV = (TextView) findViewById(R.id.tv_percent);
        mProgressBar = findViewById(R.id.pb_loading);
    }

    /**
     * set the icon image
     *
     */
    public void setIcon(@DrawableRes int iconResId) {
        mIconIV.setImageResource(iconResId);
        // Stops any animation still running on the icon so the new image is shown without it.
        mIconIV.clearAnimation();
    }


    /**
     * show a loading indicator
     *
     */
    public void withLoadingIndicator() {
        // INVISIBLE, not GONE, keeps the icon's space in the layout while the bar is shown; the
        // bar itself goes GONE in noLoadingIndicator.
        mIconIV.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * no loading indicator
     *
     */
    public void noLoadingIndicator() {
        mIconIV.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
    }


    /**
     * set the message
     *
     */
    public void setMessage(CharSequence message) {
        mMessageTV.setText(message);
    }

    /**
     * set the message
     *
     */
    public void setMessage(@StringRes int messageId) {
        mMessageTV.setText(messageId);
    }

    /**
     * set percent
     * e.g. 20% ,as (int)20
     *
     */
    public void setPercent(String percent) {
        mPercentTV.setText(percent);
    }

    public int getPercent() {
        // Reads back what setPercent wrote: the text must be digits plus exactly one trailing
        // character, e.g. "20%" is cut to "20" and returns 20.
        String percent = mPercentTV.getText().toString();
        return Integer
                .parseInt(percent.substring(0, percent.length() - 1));
    }

    public static AlertIndicatorDialog buildLoadingIndicatorDialog(Context context) {
        final AlertIndicatorDialog alertIndicatorDialog = new AlertIndicatorDialog(context);
        alertIndicatorDialog.withLoadingIndicator();
        return alertIndicatorDialog;
    }
}
