/*
 * Shows a frameless dialog fragment with a progress bar and a text label, inflating its layout in
 * onCreateView and binding views in initViews, which subclasses may override to bind more.
 */
package com.xl.basic.xlui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.xl.basic.xlui.R;

public class LoadingInteractionFragment extends SafeDialogFragment {
    protected ProgressBar mProgressBar;
    protected TextView mProgressTextView;

    public LoadingInteractionFragment() {
        // STYLE_NO_FRAME drops the default dialog frame; the look comes from the given style.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogFragmentStyle);
    }

    protected void initViews(View contentView) {
        mProgressBar = contentView.findViewById(R.id.pbr_progress);
        // Max is 100, so progress values act as percentages.
        mProgressBar.setMax(100);

        mProgressTextView = contentView.findViewById(R.id.tv_text);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loading_interaction, container);
        initViews(view);
        return view;
    }
}
