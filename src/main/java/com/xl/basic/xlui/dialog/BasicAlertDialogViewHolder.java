/*
 * Finds the standard alert widgets (title, content, check box, three buttons, custom container) in
 * an inflated root view and keeps them in public fields for a dialog to fill in. The static
 * methods inflate either the default or the second-style layout, whose view is then passed to the
 * constructor. Button visibility is read and set by Dialog.BUTTON_* constants, with null checks
 * for buttons the layout does not have.
 */
package com.xl.basic.xlui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;

import com.xl.basic.xlui.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BasicAlertDialogViewHolder {

    public View mRootView;

    public TextView mTitleText;
    public TextView mContentText;
    public CheckBox mChoiceContentCheckbox;
    public TextView mPositiveButton;
    public TextView mNegativeButton;
    public TextView mNeutralButton;
    public FrameLayout mCustomContainer;
    public View mContentRel;

    /**
     * A field stays null when the inflated layout has no view with that id; only the two button
     * methods check for this.
     */
    public BasicAlertDialogViewHolder(View contentView) {
        mRootView = contentView;

        mTitleText = mRootView.findViewById(R.id.dlg_title);
        mContentText = mRootView.findViewById(R.id.dlg_content);
        mNegativeButton = mRootView.findViewById(R.id.dlg_cancel_btn);
        mNeutralButton = mRootView.findViewById(R.id.dlg_neutral_btn);
        mPositiveButton = mRootView.findViewById(R.id.dlg_confirm_btn);
        mCustomContainer = mRootView.findViewById(R.id.dlg_custom);
        mChoiceContentCheckbox = mRootView.findViewById(R.id.dlg_content_choice_checkbox);
        mContentRel = mRootView.findViewById(R.id.content_rel);
    }

    public static View inflateBasicAlertDialogView(Context context, ViewGroup root) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With a non-null root the layout is attached to root and root is returned, not the
        // layout's own top view; with null the layout's top view is returned unattached.
        View contentView = inflater.inflate(R.layout.commonui_basic_alert_dialog_view, root);
        return contentView;
    }

    public static View inflateBasicAlertDialogViewOfStyle2(Context context, ViewGroup root) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.commonui_basic_alert_dialog_view_style2, root);
        return contentView;
    }


    /**
     * Source retention: the annotation only lets lint check the visibility argument and is dropped
     * at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({View.VISIBLE, View.GONE, View.INVISIBLE})
    public @interface Visibility {
    }

    public void setButtonVisibility(int whichButton, @Visibility int visibility) {
        switch (whichButton) {
            case Dialog.BUTTON_POSITIVE:
                if (mPositiveButton != null) {
                    mPositiveButton.setVisibility(visibility);
                }
                break;

            case Dialog.BUTTON_NEGATIVE:
                if (mNegativeButton != null) {
                    mNegativeButton.setVisibility(visibility);
                }
                break;

            case Dialog.BUTTON_NEUTRAL:
                if (mNeutralButton != null) {
                    mNeutralButton.setVisibility(visibility);
                }
                break;

            // Ids other than the three Dialog button constants are ignored.
            default:
                break;
        }
    }

    public int getButtonVisibility(int whichButton) {
        switch (whichButton) {
            case Dialog.BUTTON_POSITIVE:
                if (mPositiveButton != null) {
                    return mPositiveButton.getVisibility();
                }
                break;

            case Dialog.BUTTON_NEGATIVE:
                if (mNegativeButton != null) {
                    return mNegativeButton.getVisibility();
                }
                break;

            case Dialog.BUTTON_NEUTRAL:
                if (mNeutralButton != null) {
                    return mNeutralButton.getVisibility();
                }
                break;

            default:
                break;
        }
        // A missing button or an unknown id reports GONE, so callers treat it as hidden.
        return View.GONE;
    }
}
