/*
 * Shows a small, indeterminate loading dialog whose content is an inflated layout, by default the
 * library's own, with an optional line of text. initLayout stores a custom layout, text view id
 * and size in static fields that every later showLoadingDialog call reads, so it has to run before
 * the dialogs it should affect. A value of zero or below for any setting falls back to its
 * default.
 */
package one.library.dailog.helper;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import one.library.dailog.R;

public class LoadingDialogHelper {

    /**
     * Shared by every caller in the process. Zero, the initial value, selects the default.
     */
    private static int sLayoutId;
    private static int sTextViewId;
    private static int sWidth;
    private static int sHeight;


    /**
     * @param layoutId    自定义 loading 的布局才需要此方法
     * @param textViewId  自定义 loading 的 textView 的 id
     * @param loadingWith LoadingDiaLog 的宽度
     */
    public static void initLayout(int layoutId, int textViewId, int loadingWith, int loadingHeight) {
        sLayoutId = layoutId;
        sTextViewId = textViewId;
        sWidth = loadingWith;
        sHeight = loadingHeight;
    }

    public static AlertDialog showLoadingDialog(Context context, String text, boolean cancelable) {

        ProgressDialog progressDialog = new ProgressDialog(context, R.style.dialog_LoadingDialogStyle);
        // For a non-cancelable dialog, set before show() so the window never takes focus and
        // input stays with the window underneath.
        if (!cancelable) {
            progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        progressDialog.show();
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // A custom layout must contain a view with the configured text id. Otherwise loadingText
        // is null, and a non-empty text throws when it is set.
        final View loadingView = LayoutInflater.from(context).inflate(getLoadingLayoutId(), null);

        final TextView loadingText = loadingView.findViewById(getLoadingTextId());

        // Replaces whatever content show() created for the ProgressDialog with the inflated view.
        progressDialog.setContentView(loadingView);

        if (!TextUtils.isEmpty(text)) {
            loadingText.setText(text);
        }
        // A dim amount of zero leaves the screen behind the dialog unshaded.
        progressDialog.getWindow().setDimAmount(0f);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(cancelable);
        progressDialog.setCanceledOnTouchOutside(false);

        final WindowManager.LayoutParams params = progressDialog.getWindow().getAttributes();
        // For example, with sWidth at 0 and a density of 1.5, the width is 125 dp, which is 187.5
        // px, truncated to 187 px.
        params.width = dpToPx(sWidth > 0 ? sWidth : 125);
        params.height = dpToPx(sHeight > 0 ? sHeight : 125);
        progressDialog.getWindow().setAttributes(params);

        return progressDialog;
    }


    private static int getLoadingLayoutId() {
        return sLayoutId > 0 ? sLayoutId : R.layout.dialog_loading;
    }

    private static int getLoadingTextId() {
        return sTextViewId > 0 ? sTextViewId : R.id.loading_text;
    }

    /**
     * Uses the system display metrics instead of the context's, and the int cast drops any
     * fraction.
     */
    private static int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

}
