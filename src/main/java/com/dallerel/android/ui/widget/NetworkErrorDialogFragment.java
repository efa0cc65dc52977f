/*
 * Shows a frameless, non-cancelable dialog about a network error whose button opens the device
 * network settings. showDialogInActivity dismisses any dialog already registered under DIALOG_TAG
 * before adding a new one, so repeated calls replace the dialog rather than stack it.
 * dismissDialogInActivity removes it by the same tag, and both helpers do nothing when given a
 * null activity.
 */
package com.dallerel.android.ui.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dallerel.android.R;
import com.dallerel.android.util.AppUtil;
import com.xl.basic.xlui.dialog.SafeDialogFragment;

public class NetworkErrorDialogFragment extends SafeDialogFragment {

    public static final String DIALOG_TAG = "NetworkErrorDialog";

    public NetworkErrorDialogFragment() {
        setStyle(STYLE_NO_FRAME, R.style.NetworkDialogFragmentStyle);
        // Back presses and outside taps do not close the dialog, so it stays open until
        // dismissDialogInActivity is called.
        setCancelable(false);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_network_connecting_error, container);
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void initViews(View v) {
        v.findViewById(R.id.tip_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only opens the network settings; the dialog itself remains showing.
                AppUtil.INSTANCE.goNetworkSettings(getActivity());
            }
        });
    }

    public static void showDialogInActivity(FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        DialogFragment fragment = (DialogFragment)activity.getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);
        if (fragment != null) {
            // Dismissing with state loss allowed lets this go through even if the activity has
            // already saved its state.
            fragment.dismissAllowingStateLoss();
        }

        NetworkErrorDialogFragment newFragment = new NetworkErrorDialogFragment();
        // The fragment is registered under DIALOG_TAG, the tag both static helpers look up.
        newFragment.show(activity.getSupportFragmentManager(), DIALOG_TAG);
    }

    public static void dismissDialogInActivity(FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);
        // The instanceof check also covers the null returned when no dialog is registered.
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }
}
