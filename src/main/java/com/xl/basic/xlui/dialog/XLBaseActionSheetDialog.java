/*
 * Turns the base dialog into a bottom action sheet: before each show it rewrites the window
 * attributes so the dialog sits at the bottom center, spans the screen width, wraps its height,
 * stays out of fullscreen and uses the bottom enter and exit animation.
 */
package com.xl.basic.xlui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.StyleRes;

import com.xl.basic.coreutils.android.ScreenUtil;
import com.xl.basic.xlui.R;

public class XLBaseActionSheetDialog extends XLBaseDialog {

    public XLBaseActionSheetDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public XLBaseActionSheetDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    public XLBaseActionSheetDialog(Context context) {
        this(context, R.style.ThemeCommonUI_Dialog);
    }

    protected void requestActionSheetWindowLayout() {
        Window dialogWindow = getWindow();
        // Without a window there is nothing to lay out, so the default attributes stay.
        if (dialogWindow == null) {
            return;
        }
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        lp.width = ScreenUtil.getScreenWidth(getContext());
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // Clearing FLAG_FULLSCREEN and setting FLAG_FORCE_NOT_FULLSCREEN keeps the status bar
        // visible while the sheet shows.
        lp.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        lp.flags |= WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;

        lp.windowAnimations = R.style.CommonUI_BottomEnterAndExitAnim;

        dialogWindow.setAttributes(lp);
    }


    @Override
    public void show() {
        // Attributes are set before super.show so the window opens already at the bottom with the
        // sheet animation.
        requestActionSheetWindowLayout();
        super.show();
    }
}
