/*
 * A simpler settings row for a language choice that inflates its own layout, shows a title and a
 * checkbox, and uses the same background selector as the general entry row. It reads its title
 * from the TPSettingsEntryItemView attribute set, so XML can give it the same title attribute, but
 * no other attribute is applied.
 */
package com.dallerel.android.center.settings.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dallerel.android.center.R;

/**
 * discription 设置二级页面语言项View
 */
public class TPSettingsLanguageEntryItemView extends ConstraintLayout {
    private TextView mTvTitle;
    private CheckBox mSwitchBtn;

    public TPSettingsLanguageEntryItemView(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public TPSettingsLanguageEntryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public TPSettingsLanguageEntryItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    /**
     * Shared by all constructors; inflation must come before the two lookups so that the title and
     * checkbox are found.
     */
    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.tp_settings_language_entry_item_view, this);
        setBackgroundResource(R.drawable.tp_settings_item_bg_selector);
        mTvTitle = findViewById(R.id.tv_title);
        mSwitchBtn = findViewById(R.id.switch_btn);

        // Only the title is read from this array, and the array is recycled right after.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TPSettingsEntryItemView, defStyleAttr, 0);

        String titleResStr = a.getString(R.styleable.TPSettingsEntryItemView_tpsettings_title);
        mTvTitle.setText(titleResStr);

        a.recycle();
    }

    /**
     * 设置开关按钮状态
     * @param checked 被选中的状态
     */
    public void setSwitchBtnChecked (boolean checked) {
        mSwitchBtn.setChecked(checked);
    }
}
