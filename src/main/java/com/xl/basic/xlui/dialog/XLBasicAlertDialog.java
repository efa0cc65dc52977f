/*
 * A confirmation dialog with up to three buttons. Each constructor inflates a layout through an
 * overridable hook, wraps it in a view holder and makes it the content view, then wires all three
 * buttons into one click dispatcher. The static builders create the dialog, apply a default button
 * layout, and then hand it to a caller callback for further setup. Most setters return the dialog
 * so calls can be chained, and null-check the holder's view before touching it. The visibility of
 * the message area is decided in show(), so text and custom views should be set before showing.
 */
package com.xl.basic.xlui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;

import com.xl.basic.xlui.R;

/**
 * The dialog is its own DialogInterface.OnClickListener, so clicks on all three buttons go through
 * the single onClick below.
 */
public class XLBasicAlertDialog extends XLBaseDialog implements DialogInterface.OnClickListener {

    /**
     * Receives the newly built dialog after the builder has applied its default button visibility,
     * so anything set here overrides those defaults.
     */
    public interface ConfigDialogAction {
        void onConfigDialogAction(XLBasicAlertDialog alertDialog);
    }

    /**
     *  一般用于操作提示框，调用者自行配置按钮显示情况。
     * @param context
     * @return
     */
    public static XLBasicAlertDialog buildAlertDialog(Context context, ConfigDialogAction configDialogAction){
        final XLBasicAlertDialog dialog = new XLBasicAlertDialog(context);
        if(configDialogAction != null){
            // Runs after construction and defaults. For example, a callback that calls
            // setCancelButtonHidden(false) shows the cancel button again on a single-button
            // dialog.
            configDialogAction.onConfigDialogAction(dialog);
        }
        return dialog;
    }

    /**
     * 该条件下，只显示一个确定按钮
     * @param context
     * @return
     */
    public static XLBasicAlertDialog buildSingleButtonDialog(Context context, ConfigDialogAction configDialogAction) {
        final XLBasicAlertDialog dialog = new XLBasicAlertDialog(context);
        dialog.setCancelButtonHidden(true);// 默认只显示确定。
        if (configDialogAction != null) {
            configDialogAction.onConfigDialogAction(dialog);
        }
        return dialog;
    }

    /**
     * 该条件下，显示取消、确定、另一个按钮
     * @param context
     * @return
     */
    public static XLBasicAlertDialog buildThreeButtonDialog(Context context, ConfigDialogAction configDialogAction) {
        final XLBasicAlertDialog dialog = new XLBasicAlertDialog(context);
        // initUI hides the neutral button in every constructor, so this builder must turn it back
        // on.
        dialog.setNeutralButtonHidden(false);
        if (configDialogAction != null) {
            configDialogAction.onConfigDialogAction(dialog);
        }
        return dialog;
    }

    /**
     * Created once in the constructor from the inflated view; every setter below reaches the
     * widgets through it.
     */
    protected final BasicAlertDialogViewHolder mViewHolder;
    /**
     * A null listener means the matching button simply dismisses the dialog. This is the initial
     * state for all three buttons.
     */
    private DialogInterface.OnClickListener mPositiveButtonListener;
    private DialogInterface.OnClickListener mNeutralButtonListener;
    private DialogInterface.OnClickListener mNegativeButtonListener;

    public XLBasicAlertDialog(Context context) {
        this(context, R.style.ThemeCommonUI_Dialog);
    }
    public XLBasicAlertDialog(Context context, int theme) {
        super(context, theme);
        // This overridable hook runs inside the superclass constructor. An override therefore
        // executes before the subclass's own field initializers and must not depend on them.
        View view = onInflateBasicAlertDialogView(context);
        mViewHolder = new BasicAlertDialogViewHolder(view);
        setContentView(view);
        initUI(context);
    }

    /**
     * Follows the same inflate, hold, set-content and initUI sequence as the public constructor,
     * with cancel behaviour passed to the base class.
     */
    protected XLBasicAlertDialog(Context context, boolean cancelable,
                                 DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        View view = onInflateBasicAlertDialogView(context);
        mViewHolder = new BasicAlertDialogViewHolder(view);
        setContentView(view);
        initUI(context);
    }

    /**
     * Subclasses override this to supply a different layout. The default passes a null parent to
     * the holder's inflater.
     */
    protected View onInflateBasicAlertDialogView(Context context) {
        return BasicAlertDialogViewHolder.inflateBasicAlertDialogView(context, null);
    }

    /**
     * 设置确认按钮的事件
     *
     * @param listener
     */
    public XLBasicAlertDialog setOnClickPositiveButtonListener(
            DialogInterface.OnClickListener listener) {
        mPositiveButtonListener = listener;
        return this;
    }

    public XLBasicAlertDialog setOnClickConfirmButtonListener(DialogInterface.OnClickListener listener) {
        return setOnClickPositiveButtonListener(listener);
    }

    /**
     * 设置中间按钮事件
     *
     * @param listener
     */
    public XLBasicAlertDialog setOnClickNeutralButtonListener(DialogInterface.OnClickListener listener) {
        mNeutralButtonListener = listener;
        return this;
    }

    /**
     * 设置取消按钮的事件
     *
     * @param listener
     */
    public XLBasicAlertDialog setOnClickNegativeButtonListener(
            DialogInterface.OnClickListener listener) {
        mNegativeButtonListener = listener;
        return this;
    }

    public XLBasicAlertDialog setOnClickCancelButtonListener(DialogInterface.OnClickListener listener) {
        return setOnClickNegativeButtonListener(listener);
    }

    /**
     * Called once per instance from the constructors. Each button's view click is translated into
     * the matching DialogInterface button constant.
     */
    protected void initUI(Context context) {
        mViewHolder.mNegativeButton
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        XLBasicAlertDialog.this.onClick(XLBasicAlertDialog.this, DialogInterface.BUTTON_NEGATIVE);
                    }
                });

        mViewHolder.mPositiveButton
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        XLBasicAlertDialog.this.onClick(XLBasicAlertDialog.this, DialogInterface.BUTTON_POSITIVE);
                    }
                });

        mViewHolder.mNeutralButton
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        XLBasicAlertDialog.this.onClick(XLBasicAlertDialog.this, DialogInterface.BUTTON_NEUTRAL);
                    }
                });
        // The neutral button starts hidden. Only setNeutralButtonHidden(false),
        // setButtonVisibility or buildThreeButtonDialog reveal it.
        mViewHolder.mNeutralButton.setVisibility(View.GONE);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // When a listener is set, the dialog is not dismissed automatically; the listener
                // must call dismiss itself if it wants the dialog closed.
                if (null != mPositiveButtonListener) {
                    mPositiveButtonListener.onClick(this, which);
                } else {
                    dismiss();
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                if (null != mNegativeButtonListener) {
                    mNegativeButtonListener.onClick(this, which);
                } else {
                    dismiss();
                }
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                if (null != mNeutralButtonListener) {
                    mNeutralButtonListener.onClick(this, which);
                } else {
                    dismiss();
                }
                break;
        }
    }

    /**
     * whichButton takes the DialogInterface.BUTTON_* constants; the hidden-flag helpers below map
     * true to GONE and false to VISIBLE.
     */
    public XLBasicAlertDialog setButtonVisibility(int whichButton, int visibility) {
        mViewHolder.setButtonVisibility(whichButton, visibility);
        return this;
    }

    public int getButtonVisibility(int whichButton) {
        return mViewHolder.getButtonVisibility(whichButton);
    }

    public XLBasicAlertDialog setCancelButtonHidden(boolean hidden) {
        return setButtonVisibility(DialogInterface.BUTTON_NEGATIVE, hidden ? View.GONE : View.VISIBLE);
    }

    public XLBasicAlertDialog setConfirmButtonHidden(boolean hidden) {
        return setButtonVisibility(DialogInterface.BUTTON_POSITIVE, hidden ? View.GONE : View.VISIBLE);
    }

    public XLBasicAlertDialog setNeutralButtonHidden(boolean hidden) {
        return setButtonVisibility(DialogInterface.BUTTON_NEUTRAL, hidden ? View.GONE : View.VISIBLE);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden title takes no layout space.
     */
    public XLBasicAlertDialog setTitleHidden(boolean hidden) {
        if (mViewHolder.mTitleText != null) {
            mViewHolder.mTitleText.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
        return this;
    }

    /**
     * 标题，为空时显示默认提示标题
     *
     * @param title
     */
    @Override
    public void setTitle(CharSequence title) {
        if (mViewHolder.mTitleText != null) {
            if (title != null) {
                mViewHolder.mTitleText.setText(title);
            } else {
                mViewHolder.mTitleText.setText(R.string.commonui_dialog_title_tips);
            }
        }
    }

    @Override
    public void setTitle(int titleId) {
        if (mViewHolder.mTitleText != null) {
            // Resource id 0 is never a valid resource, so it selects the default tips title.
            if (titleId != 0) {
                mViewHolder.mTitleText.setText(titleId);
            } else {
                mViewHolder.mTitleText.setText(R.string.commonui_dialog_title_tips);
            }
        }
    }

    public XLBasicAlertDialog setMessageTextColor(int color) {
        if (mViewHolder.mContentText != null) {
            mViewHolder.mContentText.setTextColor(color);
        }
        return this;
    }

    public XLBasicAlertDialog setMessageTextColor(ColorStateList colorStateList) {
        if (mViewHolder.mContentText != null) {
            mViewHolder.mContentText.setTextColor(colorStateList);
        }
        return this;
    }


    public XLBasicAlertDialog setMessage(int resId) {
        if (mViewHolder.mContentText != null) {
            mViewHolder.mContentText.setText(resId);
        }
        return this;
    }


    /**
     * The checkbox starts checked. Tapping anywhere in the content row flips it, and
     * getCheckBoxCheckState reads the result.
     */
    public XLBasicAlertDialog setMessageWithCheckbox(int resId) {
        if (mViewHolder.mContentText != null) {
            mViewHolder.mContentText.setText(resId);
        }

        // 默认打勾
        if (mViewHolder.mChoiceContentCheckbox != null) {
            mViewHolder.mChoiceContentCheckbox.setChecked(true);
            mViewHolder.mChoiceContentCheckbox.setVisibility(View.VISIBLE);
            mViewHolder.mContentRel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    boolean isCheck = mViewHolder.mChoiceContentCheckbox.isChecked();
                    mViewHolder.mChoiceContentCheckbox.setChecked(!isCheck);
                }
            });
        }

        return this;
    }


    /**
     * Null is turned into an empty string, which makes show() hide the content row when no custom
     * view has been added.
     */
    public XLBasicAlertDialog setMessage(CharSequence text) {
        if (mViewHolder.mContentText != null) {
            if (text == null) {
                text = "";
            }
            mViewHolder.mContentText.setText(text);
        }
        return this;
    }

    public XLBasicAlertDialog setMessageWithLink(CharSequence text) {
        if (mViewHolder.mContentText != null) {
            if (text == null) {
                text = "";
            }
            mViewHolder.mContentText.setText(text);
            // LinkMovementMethod makes link spans inside the text respond to taps.
            mViewHolder.mContentText.setMovementMethod(LinkMovementMethod.getInstance());
        }
        return this;
    }

    /**
     * Unlike the CharSequence overload, this one has no fallback to the default cancel text.
     */
    public XLBasicAlertDialog setNegativeButtonText(int resId) {
        if (mViewHolder.mNegativeButton != null) {
            mViewHolder.mNegativeButton.setText(resId);
        }
        return this;
    }

    /**
     * 取消按钮文字，为空时显示默认文字
     *
     * @param text
     */
    public XLBasicAlertDialog setNegativeButtonText(CharSequence text) {
        if (mViewHolder.mNegativeButton != null) {
            // TextUtils.isEmpty treats both null and "" as empty, so either restores the default
            // cancel label.
            if (!TextUtils.isEmpty(text)) {
                mViewHolder.mNegativeButton.setText(text);
            } else {
                mViewHolder.mNegativeButton.setText(R.string.dialog_button_text_cancel);
            }
        }
        return this;
    }

    public XLBasicAlertDialog setCancelButtonText(int resId) {
        return setNegativeButtonText(resId);
    }

    public XLBasicAlertDialog setCancelButtonText(CharSequence text) {
        return setNegativeButtonText(text);
    }

    public XLBasicAlertDialog setPositiveButtonText(int resId) {
        if (mViewHolder.mPositiveButton != null) {
            mViewHolder.mPositiveButton.setText(resId);
        }
        return this;
    }

    public XLBasicAlertDialog setPositiveButtonTextColor(int color) {
        if (mViewHolder.mPositiveButton != null) {
            mViewHolder.mPositiveButton.setTextColor(color);
        }
        return this;
    }

    /**
     * 确认按钮文字，为空时显示默认文字
     *
     * @param text
     */
    public XLBasicAlertDialog setPositiveButtonText(CharSequence text) {
        if (mViewHolder.mPositiveButton != null) {
            if (!TextUtils.isEmpty(text)) {
                mViewHolder.mPositiveButton.setText(text);
            } else {
                mViewHolder.mPositiveButton.setText(R.string.dialog_button_text_confirm);
            }
        }
        return this;
    }

    public XLBasicAlertDialog setConfirmButtonText(int resId) {
        return setPositiveButtonText(resId);
    }

    /**
     * 确认按钮文字，为空时显示默认文字
     *
     * @param text
     */
    public XLBasicAlertDialog setConfirmButtonText(CharSequence text) {
        return setPositiveButtonText(text);
    }

    /**
     * 中间按钮文字
     *
     * @param resId
     * @return
     */
    public XLBasicAlertDialog setNeutralButtonText(int resId) {
        if (mViewHolder.mNeutralButton != null) {
            mViewHolder.mNeutralButton.setText(resId);
        }
        return this;
    }

    /**
     * 中间按钮文字
     *
     * @param text
     * @return
     */
    public XLBasicAlertDialog setNeutralButtonText(CharSequence text) {
        // Unlike the positive and negative overloads, there is no default label when the text is
        // empty.
        if (mViewHolder.mNeutralButton != null) {
            mViewHolder.mNeutralButton.setText(text);
        }
        return this;
    }

    /**
     * Any child added here stops show() from auto-hiding the message row.
     */
    public void addCustomView(View view) {
        if (mViewHolder.mCustomContainer != null) {
            mViewHolder.mCustomContainer.addView(view);
        }
    }

    public void removeAllCustomView() {
        if (mViewHolder.mCustomContainer != null) {
            mViewHolder.mCustomContainer.removeAllViews();
        }
    }

    // 获取checked 状态
    public boolean getCheckBoxCheckState() {
        return mViewHolder.mChoiceContentCheckbox.isChecked();
    }

    @Override
    public void show() {
        // 没有自定义内容时，如果Message内容为空，不显示此内容
        if (mViewHolder.mContentRel != null && mViewHolder.mContentText != null
                && mViewHolder.mCustomContainer != null && mViewHolder.mCustomContainer.getChildCount() <= 0) {
            mViewHolder.mContentRel.setVisibility(TextUtils.isEmpty(mViewHolder.mContentText.getText())
                    ? View.GONE
                    : View.VISIBLE);
        }

        super.show();
    }
}
