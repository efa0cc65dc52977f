/*
 * Fragment dialog that asks for one line of text. A Builder collects title, button texts and
 * colors, default text, hint and maximum length into the fragment's arguments, and onCreateDialog
 * reads them back to fill a dialog_input layout. Button clicks dismiss the dialog, hide the
 * keyboard and then call the positive or negative method of the inherited click listener. The
 * entered text stays readable through getEditValue, and a text watcher trims input past the
 * configured length.
 */
package one.library.dailog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public final class InputDialog extends AbsBaseDialog {

    private static final String INTENT_EXTRA_KEY_TIP_TITLE = "extra_tip_title";
    private static final String INTENT_EXTRA_KEY_TIP_NEGATIVE_BTN = "extra_tip_negative_btn";
    private static final String INTENT_EXTRA_KEY_TIP_NEGATIVE_BTN_COLOR = "extra_tip_negative_btn_color";
    private static final String INTENT_EXTRA_KEY_TIP_POSITIVE_BTN = "extra_tip_positive_btn";
    private static final String INTENT_EXTRA_KEY_TIP_POSITIVE_BTN_COLOR = "extra_tip_positive_btn_color";
    private static final String INTENT_EXTRA_KEY_ORIGIN_VALUE = "extra_origin_value";
    private static final String INTENT_EXTRA_KEY_EDITTEXT_LENGTH = "extra_edittext_length";
    private static final String INTENT_EXTRA_KEY_EDIT_HINT = "extra_edit_hint";
    private EditText mEditText;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();
        Bundle arg = getArguments();
        // Arguments come only from the Builder path; a dialog made without them, for example
        // through AbsBaseDialog.newInstance with no Bundle, fails here.
        if (context == null || arg == null) {
            throw new NullPointerException();
        }

        // The AlertDialog is shown empty first, then its content is replaced by the input layout,
        // and every view below is looked up in that layout.
        final AlertDialog inputDialog = new AlertDialog.Builder(context).show();
        inputDialog.setContentView(R.layout.dialog_input);
        Window window = inputDialog.getWindow();
        // AlertDialog sets this flag when its own content has no text-input view; clearing it lets
        // the EditText in the replaced layout bring up the soft keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        String titleStr = arg.getString(INTENT_EXTRA_KEY_TIP_TITLE);
        TextView title = (TextView) inputDialog.findViewById(R.id.text_title);
        // An empty or missing title hides the title view.
        if (TextUtils.isEmpty(titleStr)) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(titleStr);
        }

        String negativeButtonString = arg.getString(INTENT_EXTRA_KEY_TIP_NEGATIVE_BTN);
        TextView negativeButton = (TextView) inputDialog.findViewById(R.id.btn_negative);
        // -1 means no color was set, so the layout's color stays; since -1 is also opaque white
        // (0xFFFFFFFF), white cannot be chosen here.
        int negativeButtonColor = arg.getInt(INTENT_EXTRA_KEY_TIP_NEGATIVE_BTN_COLOR,-1);
        if (negativeButtonColor != -1){
            negativeButton.setTextColor(negativeButtonColor);
        }
        // The negative button appears only when it has text, unlike the positive button.
        if (TextUtils.isEmpty(negativeButtonString)) {
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setText(negativeButtonString);
            negativeButton.setOnClickListener(v -> {
                // Dismissal is requested before the callback runs; mEditText is kept, so
                // getEditValue still returns the entered text inside the callback.
                dismissDialog();
                hideKeyboard();
                if (mClickListener != null) {
                    mClickListener.onNegativeButtonClick();
                }
            });
        }

        String positiveButtonString = arg.getString(INTENT_EXTRA_KEY_TIP_POSITIVE_BTN);
        TextView positiveButton = (TextView) inputDialog.findViewById(R.id.btn_positive);
        int positiveButtonColor = arg.getInt(INTENT_EXTRA_KEY_TIP_POSITIVE_BTN_COLOR,-1);
        if (positiveButtonColor != -1){
            positiveButton.setTextColor(positiveButtonColor);
        }
        // Without text the positive button falls back to the confirm string, so it is always
        // shown.
        positiveButton.setText(TextUtils.isEmpty(positiveButtonString) ? getString(R.string.confirm) : positiveButtonString);
        positiveButton.setOnClickListener(v -> {
            dismissDialog();
            hideKeyboard();
            if (mClickListener != null) {
                mClickListener.onPositiveButtonClick();
            }
        });

        mEditText = (EditText) inputDialog.findViewById(R.id.edit_input);
        // A null default text leaves the field empty, and the hint is set only when non-empty, so
        // otherwise the layout's own hint stays.
        mEditText.setText(arg.getString(INTENT_EXTRA_KEY_ORIGIN_VALUE));
        if (!TextUtils.isEmpty(arg.getString(INTENT_EXTRA_KEY_EDIT_HINT))) {
            mEditText.setHint(arg.getString(INTENT_EXTRA_KEY_EDIT_HINT));
        }
        // A length of 0, which is the Builder default, or any lower value turns the limit off.
        final int maxLength = arg.getInt(INTENT_EXTRA_KEY_EDITTEXT_LENGTH, 0);

        mEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: with maxLength 5, pasting abcdefg gives length 7, so the text is cut to
                // abcde and the cursor moves to the end. The setText call re-enters this method
                // with length 5, which is not trimmed again.
                if (maxLength > 0 && mEditText.length() > maxLength) {
                    mEditText.setText(s.subSequence(0, maxLength));
                    mEditText.setSelection(mEditText.length());
                }
            }
        });
        mEditText.requestFocus();
        // The clear button empties the field; the watcher then sees length 0 and does nothing.
        inputDialog.findViewById(R.id.ibtn_clear).setOnClickListener(v -> mEditText.setText(""));

        showKeyboard(mEditText);

        inputDialog.setCanceledOnTouchOutside(false);

        return inputDialog;
    }

    public String getEditValue() {
        // Returns an empty string until onCreateDialog has created the field.
        return mEditText == null? "" : mEditText.getText().toString();
    }

    private static InputDialog newInstance(Builder builder) {
        // Every Builder field goes into the arguments Bundle, so the values survive fragment
        // re-creation, when onCreateDialog reads them again.
        Bundle mBundle = new Bundle();
        mBundle.putString(INTENT_EXTRA_KEY_TIP_TITLE,builder.getTitle());
        mBundle.putString(INTENT_EXTRA_KEY_ORIGIN_VALUE,builder.getEditorDefaultText());
        mBundle.putString(INTENT_EXTRA_KEY_EDIT_HINT,builder.getEditorTextHint());
        mBundle.putString(INTENT_EXTRA_KEY_TIP_NEGATIVE_BTN,builder.getNegativeBtnText());
        mBundle.putString(INTENT_EXTRA_KEY_TIP_POSITIVE_BTN,builder.getPositiveBtnText());
        mBundle.putInt(INTENT_EXTRA_KEY_TIP_POSITIVE_BTN_COLOR,builder.getPositiveBtnColor());
        mBundle.putInt(INTENT_EXTRA_KEY_TIP_NEGATIVE_BTN_COLOR,builder.getNegativeBtnColor());
        mBundle.putInt(INTENT_EXTRA_KEY_EDITTEXT_LENGTH,builder.getEditorMaxLength());
        InputDialog inputDialog = new InputDialog();
        inputDialog.setArguments(mBundle);
        return inputDialog;
    }

    /**
     * Fluent holder of the dialog settings. Colors default to -1 (unset), max length to 0 (no
     * limit) and strings to null, which hides the title and the negative button.
     */
    public static class Builder {
        private String mEditorDefaultText;
        private String mEditorTextHint;
        private int mEditorMaxLength;
        private String mTitle;
        private String mPositiveBtnText;
        private int mPositiveBtnColor = -1;
        private String mNegativeBtnText;
        private int mNegativeBtnColor = -1;

        public String getTitle() {
            return mTitle;
        }

        public Builder setTitle(String mTitle) {
            this.mTitle = mTitle;
            return this;
        }

        public String getEditorDefaultText() {
            return mEditorDefaultText;
        }

        public Builder setEditorDefaultText(String mEditorDefaultText) {
            this.mEditorDefaultText = mEditorDefaultText;
            return this;
        }

        public String getEditorTextHint() {
            return mEditorTextHint;
        }

        public Builder setEditorTextHint(String mEditorTextHint) {
            this.mEditorTextHint = mEditorTextHint;
            return this;
        }

        public int getEditorMaxLength() {
            return mEditorMaxLength;
        }

        public Builder setEditorMaxLength(int mEditorMaxLength) {
            this.mEditorMaxLength = mEditorMaxLength;
            return this;
        }

        public String getPositiveBtnText() {
            return mPositiveBtnText;
        }

        public Builder setPositiveBtnText(String mPositiveBtnText) {
            this.mPositiveBtnText = mPositiveBtnText;
            return this;
        }

        public String getNegativeBtnText() {
            return mNegativeBtnText;
        }

        public Builder setNegativeBtnText(String mNegativeBtnText) {
            this.mNegativeBtnText = mNegativeBtnText;
            return this;
        }

        public int getPositiveBtnColor() {
            return mPositiveBtnColor;
        }

        public Builder setPositiveBtnColor(int mPositiveBtnColor) {
            this.mPositiveBtnColor = mPositiveBtnColor;
            return this;
        }

        public int getNegativeBtnColor() {
            return mNegativeBtnColor;
        }

        public Builder setNegativeBtnColor(int mNegativeBtnColor) {
            this.mNegativeBtnColor = mNegativeBtnColor;
            return this;
        }

        public InputDialog build(){
            // Each build call makes a new dialog from the current field values.
            return InputDialog.newInstance(Builder.this);
        }
    }
}
