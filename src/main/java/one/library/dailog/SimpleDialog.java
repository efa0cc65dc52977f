package one.library.dailog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

/**
 * Subclasses supply the content view and any final tweaks to the window.
 */
public abstract class SimpleDialog extends AbsBaseDialog {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return creteSimpleDialog();
    }

    private Dialog creteSimpleDialog() {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            throw new NullPointerException();
        }
        RelativeLayout root = new RelativeLayout(activity);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View dialogView = createDialogView();
        ViewGroup parent = (ViewGroup) dialogView.getParent();
        // A view that already has a parent cannot be set on the builder. It is detached first and
        // placed in a fresh root, which is then set on the builder in its place.
        if (parent != null) {
            parent.removeView(dialogView);
            root.addView(dialogView);
        }
        builder.setView(parent != null ? root : dialogView);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // Runs after creation and after outside-touch cancel is turned off, so subclasses can
        // override that setting.
        configDialog(dialog);
        return dialog;
    }

    public abstract void configDialog(Dialog dialog);

    public abstract View createDialogView();

}
