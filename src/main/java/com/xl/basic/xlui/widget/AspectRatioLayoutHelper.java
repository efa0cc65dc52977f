/*
 * Holds what the aspect-ratio views share: the two fixed-edge codes and a saved state that carries
 * the ratio and fixed edge across view recreation. The private constructor keeps the helper itself
 * from being instantiated.
 */
package com.xl.basic.xlui.widget;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * Shared parts of the aspect-ratio views (AspectRatioFrameLayout, AspectRatioRelativeLayout,
 * AspectRatioViewPager).
 */
public class AspectRatioLayoutHelper {

    private AspectRatioLayoutHelper() {
    }

    /**
     * Values of the fixed edge (attribute arl_fixed_edge).
     */
    public interface Constants {
        int FIXED_EDGE_WIDTH = 0;
        int FIXED_EDGE_HEIGHT = 1;
    }

    /**
     * Saved ratio and fixed edge of an aspect-ratio view.
     */
    public static class AspectRatioSavedState extends View.BaseSavedState {
        public float mAspectRatio;
        public int mFixedEdge;

        public AspectRatioSavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Reads in exactly the order writeToParcel writes: parent state, then the float ratio,
         * then the int edge. Changing one order without the other shifts every value read back.
         */
        AspectRatioSavedState(Parcel in) {
            super(in);
            mAspectRatio = in.readFloat();
            mFixedEdge = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeFloat(mAspectRatio);
            out.writeInt(mFixedEdge);
        }

        /**
         * Android looks up this static CREATOR field by name to rebuild the state from a Parcel.
         * Without it, restoring the saved state fails.
         */
        public static final Parcelable.Creator<AspectRatioSavedState> CREATOR =
                new Parcelable.Creator<AspectRatioSavedState>() {
                    @Override
                    public AspectRatioSavedState createFromParcel(Parcel in) {
                        return new AspectRatioSavedState(in);
                    }

                    @Override
                    public AspectRatioSavedState[] newArray(int size) {
                        return new AspectRatioSavedState[size];
                    }
                };
    }
}
