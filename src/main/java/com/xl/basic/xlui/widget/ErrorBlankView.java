/*
 * Shows an empty or error placeholder with an icon, a title, a detail line and two action buttons.
 * The views are inflated from a layout, stored in fields and centred vertically in this white
 * RelativeLayout. The type set through setBlankViewType decides which buttons show, and it also
 * picks the icon in getIconDrawable. The dark-mode flag changes text colours and icons and is read
 * again by setErrorContentInvalidNetwork.
 */
package com.xl.basic.xlui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xl.basic.xlui.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ErrorBlankView extends RelativeLayout {

    public static final int TYPE_NO_CONTENT = 0;

    public static final int TYPE_WEB_PAGE_ERROR = 1;

    public static final int TYPE_INVALID_NETWORK = 2;

    @Retention(RetentionPolicy.SOURCE)
    @interface BlankViewType {
    }

    /**
     * Starts as the invalid-network type, and initView applies that type before anything else. A
     * new view therefore shows the no-network title and hides both buttons.
     */
    private @BlankViewType int mType = TYPE_INVALID_NETWORK;

    private ImageView mIconIv;
    private TextView mTitleTv;
    private TextView mDetailTv;
    private TextView mActionButton;
    private TextView mActionButton2;

    private View mRootView;

    private boolean mIsDarkMode;

    public TextView getActionButton() {
        return mActionButton;
    }

    public TextView getActionButton2() {
        return mActionButton2;
    }

    public ErrorBlankView(Context context) {
        super(context);
        init(context);
    }

    public ErrorBlankView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ErrorBlankView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setBackgroundColor(Color.WHITE);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The view is inflated without a parent and then added with explicit params below. That is
        // why the vertical centring rule holds.
        mRootView = inflater.inflate(
                R.layout.commonui_layout_error_blank_view, null, false);
        mIconIv = mRootView.findViewById(R.id.iv_icon);
        mTitleTv = mRootView.findViewById(R.id.tv_title);
        mDetailTv = mRootView.findViewById(R.id.tv_detail);
        mActionButton = mRootView.findViewById(R.id.btn_action);
        mActionButton2 = mRootView.findViewById(R.id.btn_action_2);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        this.addView(mRootView, layoutParams);
        // Must run after the views are found, since setBlankViewType changes the buttons and the
        // title.
        setBlankViewType(mType);
    }

    /**
     * The second button shows only when the current type is no-content. For any other type it is
     * hidden and the listener and text are left as they were.
     */
    public void updateNoContentActionButton(final View.OnClickListener clickListener, int text) {
        if (getBlankViewType() == TYPE_NO_CONTENT) {
            setActionButton2Visibility(View.VISIBLE);
            setActionButton2Text(text);
            setActionButton2Listener(clickListener);
        } else {
            setActionButton2Visibility(GONE);
        }
    }

    /**
     * Only button visibility, the refresh label and the no-network title change here. The icon and
     * detail text stay until setErrorContent is called. The no-content case leaves the second
     * button's visibility as it was, and an unknown value changes nothing but the stored type.
     */
    public void setBlankViewType(@BlankViewType int type) {
        this.mType = type;
        switch (this.mType) {
            case TYPE_NO_CONTENT:
                mActionButton.setVisibility(GONE);
                break;
            case TYPE_WEB_PAGE_ERROR:
                mActionButton.setText(R.string.commonui_refresh);
                mActionButton.setVisibility(View.VISIBLE);
                mActionButton2.setVisibility(GONE);
                break;
            case TYPE_INVALID_NETWORK:
                mActionButton.setVisibility(GONE);
                mTitleTv.setText(R.string.commonui_no_network_toast);
                mActionButton2.setVisibility(GONE);
                break;
        }
    }

    public int getBlankViewType() {
        return mType;
    }

    /**
     * The type is set first because getIconDrawable reads it. With dark mode on, this gives the
     * dark network icon.
     */
    public void setErrorContentInvalidNetwork() {
        setBlankViewType(TYPE_INVALID_NETWORK);
        setErrorContent(getIconDrawable(mIsDarkMode), R.string.commonui_no_network_toast, 0);
    }

    /**
     * A resource id of 0 hides the icon or the detail line. The title is always set, so 0 is not
     * allowed for it.
     */
    public void setErrorContent(int iconId, int titleResId, int detailResId) {
        if (iconId == 0) {
            mIconIv.setVisibility(View.GONE);
        } else {
            mIconIv.setImageResource(iconId);
            mIconIv.setVisibility(View.VISIBLE);
        }
        mTitleTv.setText(titleResId);
        if (detailResId == 0) {
            mDetailTv.setVisibility(View.GONE);
        } else {
            mDetailTv.setText(detailResId);
            mDetailTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null or empty text hides the button and keeps its old listener and label.
     */
    public void setActionButton(String actionText, View.OnClickListener clickListener) {
        if (TextUtils.isEmpty(actionText)) {
            mActionButton.setVisibility(View.GONE);
        } else {
            mActionButton.setText(actionText);
            mActionButton.setOnClickListener(clickListener);
            mActionButton.setVisibility(View.VISIBLE);
        }
    }

    public void setActionButtonListener(View.OnClickListener clickListener) {
        mActionButton.setOnClickListener(clickListener);
    }

    public void setActionButtonVisibility(int visibility) {
        mActionButton.setVisibility(visibility);
    }

    public void setActionButton2Listener(final View.OnClickListener clickListener) {
        mActionButton2.setOnClickListener(clickListener);
    }

    public void setActionButton2Visibility(int visibility) {
        mActionButton2.setVisibility(visibility);
    }

    public void setActionButton2Text(CharSequence text) {
        mActionButton2.setText(text);
    }

    public void setActionButton2Text(int textId) {
        mActionButton2.setText(textId);
    }

    /**
     * The root view was added with params in initView, so the first branch runs only if they were
     * removed. Adding ALIGN_PARENT_TOP keeps the earlier CENTER_VERTICAL rule in the same params.
     */
    public void setContentLayoutParams(int topMargin) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRootView.getLayoutParams();
        if (params == null) {
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = topMargin;
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            mRootView.setLayoutParams(layoutParams);
        } else {
            params.topMargin = topMargin;
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            requestLayout();
        }
    }

    /**
     * Passing false only clears the flag. The colours and icon already applied are left, and later
     * calls to setErrorContentInvalidNetwork use the light icon.
     */
    public void setDarkMode(boolean isDarkMode) {
        mIsDarkMode = isDarkMode;
        if (mIsDarkMode) {
            setupByDarkMode();
        }
    }

    private void setupByDarkMode() {
        // Title and detail text become translucent white.
        mTitleTv.setTextColor(Color.parseColor("#66FFFFFF"));
        mDetailTv.setTextColor(Color.parseColor("#66FFFFFF"));

        int icon = getIconDrawable(true);
        // getIconDrawable returns 0 for an unknown type, so the current icon is kept in that case.
        if (icon > 0) {
            mIconIv.setImageResource(icon);
        }
    }

    /**
     * The web-error and invalid-network types share the network icon. Any other value returns 0,
     * which setErrorContent reads as "hide the icon".
     */
    private int getIconDrawable(boolean isDark) {
        switch (mType) {
            case TYPE_WEB_PAGE_ERROR:
            case TYPE_INVALID_NETWORK:
                return isDark ? R.drawable.commonui_blank_ic_network_dark : R.drawable.commonui_blank_ic_network;
            case TYPE_NO_CONTENT:
                return isDark ? R.drawable.commonui_blank_ic_nocontent_dark : R.drawable.commonui_blank_ic_nocontent;
            default:
                break;
        }
        return 0;
    }
}
