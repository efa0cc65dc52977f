/*
 * Keeps this frame's width and height in a fixed ratio. The ratio and the edge that stays fixed
 * come from XML attributes in init, or from the setters. onMeasure first lets FrameLayout measure
 * normally, then measures again with the other edge forced to an exact size worked out from the
 * ratio. State restore takes both values from an AspectRatioSavedState when it is given one.
 */
package com.xl.basic.xlui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.xl.basic.xlui.R;

public class AspectRatioFrameLayout extends FrameLayout implements AspectRatioLayoutHelper.Constants {

    /**
     * Width divided by height. Any value of zero or less turns off the ratio step in onMeasure.
     */
    private float mAspectRatio = 1f;
    // 0: width is fixed and height follows; 1: height is fixed and width follows
    private int mFixedEdge = 0;

    public AspectRatioFrameLayout(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr,
                                  int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The field initializers are passed in as defaults, so a missing attribute leaves the ratio at
     * 1 and the fixed edge at 0. The TypedArray is recycled once both values have been read.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray attributes = getContext().obtainStyledAttributes(attrs,
                R.styleable.AspectRatioFrameLayout, defStyleAttr, defStyleRes);
        mAspectRatio = attributes.getFloat(R.styleable.AspectRatioFrameLayout_arl_aspect_ratio,
                mAspectRatio);
        mFixedEdge = attributes.getInt(R.styleable.AspectRatioFrameLayout_arl_fixed_edge,
                mFixedEdge);

        attributes.recycle();
    }

    public float getAspectRatio() {
        return mAspectRatio;
    }

    /**
     * A layout is requested only when no layout pass is running. A value set during a pass is used
     * at the next measure.
     */
    public void setAspectRatio(float aspectRatio) {
        mAspectRatio = aspectRatio;

        if (isInLayout()) {
            return;
        }

        requestLayout();
    }

    public int getFixedEdge() {
        return mFixedEdge;
    }

    /**
     * No layout is requested here, so the change shows only at the next measure pass.
     */
    public void setFixedEdge(int fixedEdge) {
        mFixedEdge = fixedEdge;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The parent gets only the wrapped super state, because it cannot read the subclass state
        // type.
        if (state instanceof AspectRatioLayoutHelper.AspectRatioSavedState) {
            AspectRatioLayoutHelper.AspectRatioSavedState ss = (AspectRatioLayoutHelper
                    .AspectRatioSavedState) state;
            mAspectRatio = ss.mAspectRatio;
            mFixedEdge = ss.mFixedEdge;

            super.onRestoreInstanceState(ss.getSuperState());
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass gives the measured width or height that the ratio is applied to.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (mAspectRatio > 0) {
            if (mFixedEdge == 0) {
                // For example, width 300 and ratio 1.5 give 300 / 1.5 = 200, forced as an exact
                // height. Any fixed-edge value other than 0 or 1 keeps the first measurement.
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                        Math.round((float) getMeasuredWidth() / mAspectRatio), MeasureSpec.EXACTLY));
            } else if (mFixedEdge == 1) {
                // For example, height 200 and ratio 1.5 give round(200 * 1.5) = 300 as an exact
                // width.
                super.onMeasure(
                        MeasureSpec.makeMeasureSpec(Math.round((float) getMeasuredHeight() *
                                mAspectRatio), MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        }
    }
}
