/*
 * A settings row view that inflates a fixed layout into itself and then configures an icon, a
 * title, two description lines, a red dot, an arrow, a checkbox switch and a seek bar.
 * Construction reads the styled attributes once into these child views. setType then decides which
 * right-side control shows: the arrow, the switch or the slider. The later setters change single
 * children directly, so calling setType again can override a visibility set by hand on the arrow,
 * switch or seek bar.
 */
package com.dallerel.android.center.settings.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dallerel.android.center.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * discription 设置二级页面导航项View
 */
public class TPSettingsEntryItemView extends ConstraintLayout {
    private ImageView mIvIcon;
    private TextView mTvTitle;
    private TextView mTvDesc;
    private TextView mTvDesc2;
    private View mViewRedDot;
    /**
     * Arrow visibility flag from the XML attribute, where 1 means visible. setType restores the
     * arrow from it in the default type, and setViewArrowVisible does not change it.
     */
    private int mArrowVisibility;
    private View mViewArrow;
    private CheckBox mSwitchBtn;
    private SeekBar mSeekBar;

    /**
     * Allowed values for the right-side type. The annotation is source-only, so at runtime any int
     * is accepted, and setType treats unknown values as TYPE_DEFAULT.
     */
    @IntDef({TYPE_DEFAULT, TYPE_SWITCH, TYPE_SLIDER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ItemType {
    }
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_SWITCH = 1;
    public static final int TYPE_SLIDER = 2;

    /**
     *  右侧item类型
     */
    private @ItemType int mType = TYPE_DEFAULT;

    /**
     * Attribute value meaning visible; any other value hides the icon or the arrow.
     */
    private static final int FLAG_VISIBLE = 1;

    public TPSettingsEntryItemView(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public TPSettingsEntryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public TPSettingsEntryItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    /**
     * All three constructors end here, so the child lookups below always run after inflation into
     * this layout, which they need in order to find the children.
     */
    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.tp_settings_entry_item_view, this);
        setBackgroundResource(R.drawable.tp_settings_item_bg_selector);
        mIvIcon = findViewById(R.id.iv_icon);
        mTvTitle = findViewById(R.id.tv_title);
        mTvDesc = findViewById(R.id.tv_desc);
        mTvDesc2 = findViewById(R.id.tv_desc2);
        mViewRedDot = findViewById(R.id.iv_red_dot);
        mViewArrow = findViewById(R.id.iv_arrow);
        mSwitchBtn = findViewById(R.id.switch_btn);
        mSeekBar = findViewById(R.id.seekBar);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TPSettingsEntryItemView, defStyleAttr, 0);
        int drawableRes = a.getResourceId(R.styleable.TPSettingsEntryItemView_tpsettings_icon, 0);
        if (drawableRes != 0) {
            mIvIcon.setImageResource(drawableRes);
        }
        // The icon becomes GONE, freeing its space, when the attribute holds anything but 1; for
        // example, 0 gives GONE. When the attribute is absent, the default of 1 keeps the icon
        // visible.
        mIvIcon.setVisibility(a.getInt(R.styleable.TPSettingsEntryItemView_tpsettings_icon_visibility, FLAG_VISIBLE) != FLAG_VISIBLE ? View.GONE : View.VISIBLE);

        // getString returns null for a missing attribute, which leaves the text empty.
        String titleResStr = a.getString(R.styleable.TPSettingsEntryItemView_tpsettings_title);
        mTvTitle.setText(titleResStr);

        String descResStr = a.getString(R.styleable.TPSettingsEntryItemView_tpsettings_desc);
        mTvDesc.setText(descResStr);

        String desc2ResStr = a.getString(R.styleable.TPSettingsEntryItemView_tpsettings_desc2);
        mTvDesc2.setText(desc2ResStr);

        mArrowVisibility = a.getInt(R.styleable.TPSettingsEntryItemView_tpsettings_arrow_visibility, FLAG_VISIBLE);
        // Unlike the icon, a hidden arrow is INVISIBLE, so it still takes its space in the layout.
        mViewArrow.setVisibility(mArrowVisibility != FLAG_VISIBLE ? View.INVISIBLE : View.VISIBLE);
        // Falls back to the current mType, TYPE_DEFAULT, when the attribute is absent.
        mType = a.getInt(R.styleable.TPSettingsEntryItemView_tpsettings_type, mType);
        // The TypedArray must be recycled after the last read, and no attribute is read after
        // this.
        a.recycle();

        //  配置右侧item显示类型
        setType(mType);
    }

    public @ItemType int getType() {
        return mType;
    }

    /**
     *  配置右侧item显示类型
     *
     *  @param type 显示类型
     */
    public void setType(@ItemType int type) {
        // Each branch sets all three right-side views, so changing the type never leaves two
        // controls showing. For example, TYPE_SLIDER hides the switch with GONE but only makes the
        // arrow INVISIBLE.
        mType = type;
        if (mType == TYPE_SWITCH) {
            mViewArrow.setVisibility(View.INVISIBLE);
            mSwitchBtn.setVisibility(View.VISIBLE);
            mSeekBar.setVisibility(View.GONE);

        } else if (mType == TYPE_SLIDER) {
            mViewArrow.setVisibility(View.INVISIBLE);
            mSwitchBtn.setVisibility(View.GONE);
            mSeekBar.setVisibility(View.VISIBLE);

        } else {
            // Returns to the arrow visibility captured from XML, not to any value set later
            // through setViewArrowVisible.
            mViewArrow.setVisibility(mArrowVisibility != FLAG_VISIBLE ?
                    View.INVISIBLE : View.VISIBLE);
            mSwitchBtn.setVisibility(View.GONE);
            mSeekBar.setVisibility(View.GONE);
        }
    }

    public void setIcon(int drawableRes) {
        mIvIcon.setImageResource(drawableRes);
    }

    public void setTitle(@StringRes int titleRes) {
        mTvTitle.setText(titleRes);
    }

    public void setDesc(String str) {
        mTvDesc.setText(str);
    }

    /**
     * Hands out the description TextView itself, for changes that have no setter here.
     */
    public TextView getTvDesc() {
        return mTvDesc;
    }

    public void setDesc2(@StringRes int titleRes) {
        mTvDesc2.setText(titleRes);
    }

    public void setDesc2(String str) {
        mTvDesc2.setText(str);
    }

    public void setTvDesc2Visibility(int visibility) {
        mTvDesc2.setVisibility(visibility);
    }

    public void setDescTextVisibility(int visibility) {
        mTvDesc.setVisibility(visibility);
    }
    /**
     * 设置开关按钮状态
     * @param checked 被选中的状态
     */
    public void setSwitchBtnChecked (boolean checked) {
        mSwitchBtn.setChecked(checked);
    }

    public void setRedDotVisible(boolean visible) {
        // Hidden as GONE, so the dot takes no space when off.
        mViewRedDot.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置是否显示右侧箭头
     */
    public void setViewArrowVisible(int visibility) {
        // Takes a View visibility constant and does not store it; a later setType call resets the
        // arrow.
        mViewArrow.setVisibility(visibility);
    }

    /**
     * 设置是否显示开关按钮
     */
    public void setSwitchBtnVisibility(int visibility) {
        // Direct override; setType recomputes this visibility from the type.
        mSwitchBtn.setVisibility(visibility);
    }

    /**
     * 设置开关按钮是否可点击
     */
    public void setSwitchBtnClickable(boolean clickable) {
        mSwitchBtn.setClickable(clickable);
    }

    /**
     * 设置 slider 进度
     */
    public void setSeekBarProgress(int progress) {
        mSeekBar.setProgress(progress);
    }

    /**
     * 设置 slider 进度监听器
     */
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        mSeekBar.setOnSeekBarChangeListener(listener);
    }
}
