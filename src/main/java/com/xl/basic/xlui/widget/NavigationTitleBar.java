/*
 * Builds a title bar with a back control, a title and a container for extra views on the right.
 * initViews reads attributes, inflates the chosen layout into this FrameLayout and looks up the
 * child views. With translucent status it adds a status-bar placeholder on top, and onMeasure
 * makes the bar taller by the placeholder height.
 */
package com.xl.basic.xlui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.xl.basic.xlui.R;

public class NavigationTitleBar extends FrameLayout {

    private View mNavBack;
    private TextView mTitle;
    private ViewGroup mCustomLayout;
    private boolean mIsTranslucentStatus = false;

    private View mNavBarContent;

    /**
     * The two shorter constructors pass through this one, with defStyleRes 0.
     */
    public NavigationTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr, 0);
    }

    public NavigationTitleBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context, attrs, defStyleAttr, defStyleRes);
    }

    public NavigationTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationTitleBar(Context context) {
        this(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The inflated content is measured first and then the status-bar height is added. The bar
        // grows by the space the placeholder covers.
        if (mIsTranslucentStatus) {
            int extraHeight = TranslucentStatusPlaceholder.getTranslucentStatusPlaceholderHeight(getContext());
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() + extraHeight);
        }
    }

    private void initViews(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Both flags default to false. A layout resource of 0 means no layout was given, so the
        // dark layout is used.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.NavigationTitleBar, defStyleAttr, defStyleRes);
        mIsTranslucentStatus = ta.getBoolean(R.styleable.NavigationTitleBar_nav_bar_translucent_status, false);
        boolean isStatusBarTransparent = ta.getBoolean(R.styleable.NavigationTitleBar_nav_bar_status_bar_transparent, false);
        int layoutRes = ta.getResourceId(R.styleable.NavigationTitleBar_nav_bar_layout, 0);
        if (layoutRes == 0) {
            layoutRes = R.layout.layout_navigation_title_bar_dark;
        }
        ta.recycle();

        // Inflating with this as root attaches the content directly. The id lookups below depend
        // on these ids being in the chosen layout.
        LayoutInflater.from(context).inflate(layoutRes, this);
        mNavBarContent = findViewById(R.id.nav_bar_content);
        mNavBack = findViewById(R.id.nav_back);
        mTitle = (TextView) findViewById(R.id.nav_title);
        mCustomLayout = (ViewGroup) findViewById(R.id.nav_right_items);

        if (mIsTranslucentStatus) {
            // The placeholder is added after the content, so FrameLayout draws it above the
            // content at the top. The status-bar background is set only when the transparent flag
            // is false.
            TranslucentStatusPlaceholder placeholder = new TranslucentStatusPlaceholder(getContext());
            if (!isStatusBarTransparent) {
                placeholder.setBackgroundResource(R.drawable.commonui_status_bar_bg);
            }
            FrameLayout.LayoutParams statusParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
            placeholder.setLayoutParams(statusParams);
            addView(placeholder, statusParams);
        }
    }

    /**
     * This needs nav_back in the inflated layout, because no null check is made here.
     */
    public void setOnBackClick(View.OnClickListener clickListener) {
        mNavBack.setOnClickListener(clickListener);
    }

    public void setTitleColor(int color) {
        if (mTitle != null) {
            mTitle.setTextColor(color);
        }
    }

    /**
     * The image changes only when the back view is an ImageView. Otherwise the call does nothing.
     */
    public void setNavBackImage(Drawable d) {
        if (mNavBack != null && mNavBack instanceof ImageView) {
            ((ImageView) mNavBack).setImageDrawable(d);
        }
    }

    public void setTitle(int titleStringId) {
        mTitle.setText(titleStringId);
    }

    /**
     * The view is appended to the nav_right_items container, which must be in the layout.
     */
    public void addCustomView(View customView) {
        mCustomLayout.addView(customView);
    }

    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public void hiddenNavBackView() {
        setNavBackVisible(false);
    }

    /**
     * Hiding uses GONE, so the back control takes up no space.
     */
    public void setNavBackVisible(boolean visible) {
        if (mNavBack != null) {
            mNavBack.setVisibility((visible) ? VISIBLE : GONE);
        }
    }

    public TextView getTitleTextView() {
        return mTitle;
    }
}
