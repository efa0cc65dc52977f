/*
 * Wraps a cancel listener so that it is called at most once and then released. The delegate runs
 * on an actual cancel or, once clearOnDetach has been called, when the dialog's window detaches,
 * whichever comes first. After that, the wrapper no longer holds a reference to the delegate.
 */
package one.library.dailog.wrap;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.Nullable;

public class DetachableDialogCancelListener implements DialogInterface.OnCancelListener {

    /**
     * Set to null after its single call. Both onCancel and the detach callback read and clear this
     * same field.
     */
    @Nullable
    private DialogInterface.OnCancelListener mDelegateOrNull;

    public static DetachableDialogCancelListener wrap(@Nullable DialogInterface.OnCancelListener listener) {
        return new DetachableDialogCancelListener(listener);
    }

    private DetachableDialogCancelListener(@Nullable DialogInterface.OnCancelListener listener) {
        this.mDelegateOrNull = listener;
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        if (mDelegateOrNull != null) {
            mDelegateOrNull.onCancel(dialog);
            mDelegateOrNull = null;
        }
    }

    /**
     * The dialog must have a window. On detach, the delegate's onCancel is called even if the
     * dialog was only dismissed and never cancelled.
     */
    public void clearOnDetach(Dialog dialog) {
        final View decor = dialog.getWindow().getDecorView();
        if (decor != null) {
            decor.getViewTreeObserver().addOnWindowAttachListener(new ViewTreeObserver.OnWindowAttachListener() {
                @Override
                public void onWindowAttached() {

                }

                @Override
                public void onWindowDetached() {
                    if (mDelegateOrNull != null) {
                        mDelegateOrNull.onCancel(dialog);
                        mDelegateOrNull = null;
                    }
                }
            });
        }
    }
}
