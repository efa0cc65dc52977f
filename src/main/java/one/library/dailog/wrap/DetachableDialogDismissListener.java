/*
 * Wraps a dismiss listener so that it runs at most once and is then released. It fires on the
 * dialog's dismiss or, if clearOnDetach was called, when the dialog's window detaches, whichever
 * happens first. Both paths share mDismissListener and set it to null after the call.
 */
package one.library.dailog.wrap;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.Nullable;

public class DetachableDialogDismissListener implements DialogInterface.OnDismissListener {

    @Nullable
    private DialogInterface.OnDismissListener mDismissListener;

    /**
     * Public, and reachable through wrap as well. Both give the same wrapper around a listener
     * that may be null.
     */
    public DetachableDialogDismissListener(@Nullable DialogInterface.OnDismissListener dismissListener) {
        this.mDismissListener = dismissListener;
    }

    public static DetachableDialogDismissListener wrap(@Nullable DialogInterface.OnDismissListener listener) {
        return new DetachableDialogDismissListener(listener);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (mDismissListener != null) {
            mDismissListener.onDismiss(dialog);
            mDismissListener = null;
        }
    }

    /**
     * Needs a dialog whose getWindow() is not null. If dismiss has already run the delegate, the
     * detach callback finds null and does nothing.
     */
    public void clearOnDetach(final Dialog dialog) {
        final View decor = dialog.getWindow().getDecorView();
        if (decor != null) {
            decor.getViewTreeObserver().addOnWindowAttachListener(new ViewTreeObserver.OnWindowAttachListener() {
                @Override
                public void onWindowAttached() {
                }

                @Override
                public void onWindowDetached() {
                    if (mDismissListener != null) {
                        mDismissListener.onDismiss(dialog);
                        mDismissListener = null;
                    }
                }
            });
        }
    }
}
