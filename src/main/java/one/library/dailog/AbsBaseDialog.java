/*
 * Base DialogFragment that supplies a transparent, untitled, full-width dialog by default and
 * handles showing, dismissal, keyboard and click callbacks for subclasses. onActivityCreated
 * redoes the framework's dialog setup itself so that cancel and dismiss go through detachable
 * wrapper listeners, and onDetach drops the click listener. The show overloads tolerate state loss
 * and exceptions, and isSafe gates every keyboard action. Instances are made by reflection through
 * newInstance, which sets arguments and cancelability.
 */
package one.library.dailog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import one.library.dailog.wrap.DetachableDialogCancelListener;
import one.library.dailog.wrap.DetachableDialogDismissListener;

public abstract class AbsBaseDialog extends DialogFragment {

    protected DialogClickListener mClickListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDefaultDialog();
    }

    /**
     * Subclasses that do not override onCreateDialog get an empty RelativeLayout as content, a
     * transparent window background and a match-parent width, and outside touches do not cancel.
     */
    private Dialog createDefaultDialog() {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            throw new NullPointerException();
        }
        RelativeLayout root = new RelativeLayout(activity);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Turning showsDialog off for the super call stops the base class from setting content,
        // owner, cancelable flag and its own listeners; the steps below do that work, and the
        // original flag is put back first.
        boolean shown = getShowsDialog();
        setShowsDialog(false);
        super.onActivityCreated(savedInstanceState);
        setShowsDialog(shown);

        View view = getView();
        if (view != null) {
            if (view.getParent() != null) {
                throw new IllegalStateException(
                        "DialogFragment can not be attached to a container view");
            }
            getDialog().setContentView(view);
        }
        FragmentActivity activity = getActivity();
        if (activity != null) {
            getDialog().setOwnerActivity(activity);
        }
        getDialog().setCancelable(isCancelable());
        if (savedInstanceState != null) {
            // Restores the dialog state that DialogFragment saves under this key.
            Bundle dialogState = savedInstanceState.getBundle("android:savedDialogState");
            if (dialogState != null) {
                getDialog().onRestoreInstanceState(dialogState);
            }
        }
        final DetachableDialogDismissListener originalDismissListener =
                DetachableDialogDismissListener.wrap(this);
        final DetachableDialogCancelListener originalCancelListener =
                DetachableDialogCancelListener.wrap(this);
        // The fragment is wrapped rather than set directly as the listener, and each wrapper is
        // tied to the dialog through clearOnDetach before it is installed.
        originalCancelListener.clearOnDetach(getDialog());
        originalDismissListener.clearOnDetach(getDialog());
        getDialog().setOnCancelListener(originalCancelListener);
        getDialog().setOnDismissListener(originalDismissListener);
    }

    @Override
    public void onDetach() {
        // Cleared on detach so a detached fragment no longer holds the listener.
        mClickListener = null;
        super.onDetach();
    }

    public boolean isSafe(){
        // True only while the fragment is added, not being removed, not detached, attached to an
        // activity and holding a view.
        return !isRemoving() && (getActivity() != null) && !isDetached() && isAdded() && (getView() != null);
    }
    public void hideKeyboard() {
        if(!isSafe()){
            return;
        }
        InputMethodManager manager = ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
        if (manager != null && manager.isActive()) {
            // HIDE_NOT_ALWAYS keeps open a keyboard that was shown with SHOW_FORCED.
            manager.hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void showKeyboard(final View view) {
        if (view == null || view.getContext() == null) {
            return;
        }
        if (!isSafe()) {
            return;
        }
        InputMethodManager manager = ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
        if (manager != null) {
            // isSafe is checked again inside the runnable because the fragment can be removed or
            // detached during the 300 ms delay.
            view.postDelayed(() -> {
                if (!isSafe()) {
                    return;
                }
                view.requestFocus();
                manager.showSoftInput(view, 0);
            }, 300);
        }
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Any exception from the framework's show is printed, and -1 is returned in place of a
        // back stack id.
        try {
            return super.show(transaction, tag);
        }catch (Exception exception){
            exception.printStackTrace();
        }
        return -1;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // A fragment already under this tag is removed in the same transaction, so this call
        // leaves at most one fragment under the tag.
        FragmentTransaction ft = manager.beginTransaction();
        Fragment prev = manager.findFragmentByTag(tag);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.add(this, tag);
        // commitAllowingStateLoss lets this run after the activity has saved its state, where a
        // plain commit throws.
        ft.commitAllowingStateLoss();
    }

    public void show(FragmentManager fragmentManager) {
        if (fragmentManager != null) {
            // Each call gets a fresh nanoTime tag, so earlier dialogs are not replaced; a null
            // manager does nothing.
            show(fragmentManager,String.valueOf(System.nanoTime()));
        }
    }

    public void dismissDialog() {
        dismissAllowingStateLoss();
    }

    public static <D extends AbsBaseDialog> D newInstance(Class<D> clz) {
        return newInstance(clz,null,false);
    }

    public static <D extends AbsBaseDialog> D newInstance(Class<D> clz, boolean cancelable) {
        return newInstance(clz,null,cancelable);
    }

    public static <D extends AbsBaseDialog> D newInstance(Class<D> clz, Bundle arg) {
        return newInstance(clz,arg,false);
    }

    public static <D extends AbsBaseDialog> D newInstance(Class<D> clz, Bundle arg,boolean cancelable) {
        try {
            // Needs an accessible no-argument constructor; any reflection failure is rethrown
            // wrapped in a RuntimeException. The shorter overloads pass false for cancelable.
            AbsBaseDialog dialog = (clz.newInstance());
            if (arg != null) {
                dialog.setArguments(arg);
            }
            dialog.setCancelable(cancelable);
            return (D) dialog;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public AbsBaseDialog setDialogClickListener(DialogClickListener mClickListener) {
        this.mClickListener = mClickListener;
        return this;
    }
}
