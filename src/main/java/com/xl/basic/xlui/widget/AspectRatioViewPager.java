/*
 * Makes a ViewPagerEx keep a width-to-height ratio. The ratio and fixed edge are read from XML
 * attributes. onMeasure measures once and then again with the following edge set exactly from the
 * ratio. Unlike the layouts, only the context and attribute constructors exist, so init always
 * gets 0 for both style arguments.
 */
package com.xl.basic.xlui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.util.AttributeSet;

import com.xl.basic.xlui.R;
import com.xl.basic.xlui.view.ViewPagerEx;

public class AspectRatioViewPager extends ViewPagerEx implements AspectRatioLayoutHelper.Constants {

    private float mAspectRatio = 1f;
    // 0: width is fixed and height follows; 1: height is fixed and width follows
    private int mFixedEdge = 0;

    public AspectRatioViewPager(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public AspectRatioViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }


    /**
     * Missing attributes keep the defaults, ratio 1 and edge 0. The TypedArray is recycled once
     * read.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray attributes = getContext().obtainStyledAttributes(attrs,
                R.styleable.AspectRatioViewPager, defStyleAttr, defStyleRes);
        mAspectRatio = attributes.getFloat(R.styleable.
                AspectRatioViewPager_arl_aspect_ratio, mAspectRatio);
        mFixedEdge = attributes.getInt(R.styleable.
                AspectRatioViewPager_arl_fixed_edge, mFixedEdge);

        attributes.recycle();
    }

    /**
     * Layout params must already be set, for example by adding the pager to a parent. The width
     * field is changed in place and no layout is requested here.
     */
    public void setWidth(int width) {
        getLayoutParams().width = width;
    }


    public float getAspectRatio() {
        return mAspectRatio;
    }

    /**
     * Skips requestLayout while a layout is in progress. The new ratio then applies at the next
     * measure.
     */
    public void setAspectRatio(float aspectRatio) {
        mAspectRatio = aspectRatio;

        if (isInLayout()) {
            return;
        }

        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Ratio and edge are restored only from an AspectRatioSavedState. ViewPagerEx gets its
        // wrapped super state.
        if (state instanceof AspectRatioLayoutHelper.AspectRatioSavedState) {
            AspectRatioLayoutHelper.AspectRatioSavedState ss = (AspectRatioLayoutHelper.AspectRatioSavedState) state;
            mAspectRatio = ss.mAspectRatio;
            mFixedEdge = ss.mFixedEdge;

            super.onRestoreInstanceState(ss.getSuperState());
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This measurement supplies the width or height that the ratio is applied to. A ratio of
        // zero or less leaves it as is.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (mAspectRatio > 0) {
            if (mFixedEdge == 0) {
                // Width 300 and ratio 1.5 give an exact height of 200. When the edge is 1, height
                // 200 gives an exact width of 300.
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                        Math.round((float) getMeasuredWidth() / mAspectRatio), MeasureSpec.EXACTLY));
            } else if (mFixedEdge == 1) {
                super.onMeasure(MeasureSpec.makeMeasureSpec(
                        Math.round((float) getMeasuredHeight() * mAspectRatio), MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        }
    }
}
