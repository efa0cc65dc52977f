/*
 * Gives a RelativeLayout a fixed width-to-height ratio. The ratio and fixed edge come from
 * attributes or the setter. onMeasure measures once and then again with the following edge forced
 * to an exact size. Unlike the frame version, 0.5 is added before rounding.
 */
package com.xl.basic.xlui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.xl.basic.xlui.R;

public class AspectRatioRelativeLayout extends RelativeLayout implements AspectRatioLayoutHelper.Constants {


    private float mAspectRatio = 1f;
    // 0: width is fixed and height follows; 1: height is fixed and width follows
    private int mFixedEdge = 0;


    public AspectRatioRelativeLayout(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public AspectRatioRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public AspectRatioRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }


    /**
     * Missing attributes fall back to the field initializers, ratio 1 and edge 0. The TypedArray
     * is recycled after both reads.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray attributes = getContext().obtainStyledAttributes(attrs,
                R.styleable.AspectRatioRelativeLayout, defStyleAttr, defStyleRes);
        mAspectRatio = attributes.getFloat(R.styleable.
                AspectRatioRelativeLayout_arl_aspect_ratio, mAspectRatio);
        mFixedEdge = attributes.getInt(R.styleable.
                AspectRatioRelativeLayout_arl_fixed_edge, mFixedEdge);

        attributes.recycle();
    }

    public float getAspectRatio() {
        return mAspectRatio;
    }

    /**
     * No layout is requested while one is running, so a change made during layout shows at the
     * next measure.
     */
    public void setAspectRatio(float aspectRatio) {
        mAspectRatio = aspectRatio;

        if (isInLayout()) {
            return;
        }

        requestLayout();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only an AspectRatioSavedState carries ratio and edge. Its wrapped super state is what
        // RelativeLayout gets back.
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
        // This pass supplies the measured edge that the ratio scales.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (mAspectRatio > 0) {
            if (mFixedEdge == 0) {
                // Adding 0.5 before Math.round raises the result on exact and half values. Width
                // 300 with ratio 1.5 gives 200 + 0.5 = 200.5, which rounds to 201. Width 100 with
                // ratio 3 gives 33.83, which rounds to 34.
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                        Math.round((float) getMeasuredWidth() / mAspectRatio + 0.5f), MeasureSpec.EXACTLY));
            } else if (mFixedEdge == 1) {
                // Height 200 with ratio 1.5 gives 300.5, which rounds to 301 as the exact width.
                // An edge value other than 0 or 1 keeps the first measurement.
                super.onMeasure(MeasureSpec.makeMeasureSpec(
                        Math.round((float) getMeasuredHeight() * mAspectRatio + 0.5f), MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        }
    }
}
