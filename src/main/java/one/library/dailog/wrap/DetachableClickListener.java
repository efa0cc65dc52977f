package one.library.dailog.wrap;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.Nullable;

/**
 * Wraps a dialog button listener so the dialog no longer holds it (and what it captured) once its
 * window is gone.
 */
public class DetachableClickListener implements DialogInterface.OnClickListener {

    @Nullable
    private DialogInterface.OnClickListener mDelegateOrNull;

    public static DetachableClickListener wrap(@Nullable DialogInterface.OnClickListener listener) {
        return new DetachableClickListener(listener);
    }

    private DetachableClickListener(@Nullable DialogInterface.OnClickListener listener) {
        // Holding the delegate here lets it be released without replacing the dialog's listener.
        this.mDelegateOrNull = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Null after detach or when null was wrapped; the click is then ignored.
        if (mDelegateOrNull != null) {
            mDelegateOrNull.onClick(dialog, which);
        }
    }

    /**
     * Call after show(); when the window detaches the delegate is dropped without being called.
     */
    public void clearOnDetach(Dialog dialog) {
        final View decor = dialog.getWindow().getDecorView();
        if (decor != null) {
            // OnWindowAttachListener needs API 18 or later.
            decor.getViewTreeObserver().addOnWindowAttachListener(new ViewTreeObserver.OnWindowAttachListener() {
                @Override
                public void onWindowAttached() {
                }

                @Override
                public void onWindowDetached() {
                    // Only the reference is dropped, so later clicks do nothing.
                    mDelegateOrNull = null;
                }
            });
        }
    }
}
