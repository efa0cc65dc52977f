/*
 * Wraps DialogFragment showing and dismissing in try blocks so exceptions from state errors are
 * caught, and adds a dismiss listener that runs after the base onDismiss.
 */
package com.xl.basic.xlui.dialog;

import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * <p>DialogFragment优化版</p>
 * <p>show()和dismiss()重载并捕获异常，避免状态异常导致crash；
 * show(FragmentManager, String)失败时改用commitAllowingStateLoss()添加。</p>
 */

public class SafeDialogFragment extends DialogFragment {
    private DialogInterface.OnDismissListener mOnDismissListener;

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (Exception e) {
            try {
                // Used when super.show throws: adds this fragment in a new transaction committed
                // with state loss allowed; if that fails too, the error is only printed.
                FragmentTransaction ft = manager.beginTransaction();
                ft.add(this, tag);
                ft.commitAllowingStateLoss();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {

        try {
            return super.show(transaction, tag);
        } catch (Exception e) {

        }
        // -1 when super.show throws; otherwise the id from the base call is returned.
        return -1;
    }

    @Override
    public void dismiss() {
        try {
            // An exception from the base dismiss is dropped, so the call then does nothing.
            super.dismiss();
        } catch (Exception e) {

        }
    }
}
