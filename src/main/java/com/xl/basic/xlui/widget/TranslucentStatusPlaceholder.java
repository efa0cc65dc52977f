/*
 * Reserves vertical space equal to the status bar height at the top of a layout. Measuring keeps
 * the width the parent allows but replaces the height with the value from
 * getTranslucentStatusPlaceholderHeight, so any height given in XML or by children is ignored. On
 * API 19 exactly, construction also adds a full-width child painted in the status bar color with
 * that same height.
 */
package com.xl.basic.xlui.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.xl.basic.coreutils.android.ScreenUtil;
import com.xl.basic.xlui.R;

public class TranslucentStatusPlaceholder extends FrameLayout {

    public TranslucentStatusPlaceholder(Context context) {
        this(context, null);
    }

    public TranslucentStatusPlaceholder(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TranslucentStatusPlaceholder(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCompatUI();
    }

    public TranslucentStatusPlaceholder(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyCompatUI();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height ignores heightMeasureSpec entirely; below API 19 it is 0, so the view collapses
        // to nothing.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getTranslucentStatusPlaceholderHeight(getContext());
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    private void applyCompatUI() {
        if (android.os.Build.VERSION.SDK_INT == 19) {
            View view = new View(getContext());
            view.setBackgroundColor(getResources().getColor(R.color.commonui_status_bar_color));
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, getTranslucentStatusPlaceholderHeight(getContext()));
            view.setLayoutParams(layoutParams);
            addView(view, layoutParams);
        }
    }

    /**
     * Below API 19 returns 0. From 19 on it uses the measured status bar height, and only when
     * that is 0 does it fall back to the dimension resource.
     */
    static int getTranslucentStatusPlaceholderHeight(Context context) {
        int height = 0;

        if (Build.VERSION.SDK_INT >= 19) {
            height = ScreenUtil.getStatusBarHeight(context);
            if (height == 0) {
                // Fall back to the fixed placeholder height when the status bar height is unknown
                height = context.getResources().getDimensionPixelSize(R.dimen.translucent_status_bar_placeholder_height);
            }
        }

        return height;
    }

}
