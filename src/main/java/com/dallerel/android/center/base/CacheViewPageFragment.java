/*
 * Lets a page build its view once and reuse it across view destroy and recreate cycles.
 * onCreateView is final and calls createView only when no cached root exists, unless a subclass
 * turns caching off by overriding isShouldCacheView. The cached root survives onDestroyView and is
 * released in onDestroy.
 */
package com.dallerel.android.center.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class CacheViewPageFragment extends PageFragment {

    private View mRootView;

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                   @Nullable Bundle savedInstanceState) {
        if (isShouldCacheView()) {
            if (mRootView == null) {
                mRootView = createView(inflater, container, savedInstanceState);
            }
            return mRootView;
        } else {
            // With caching off, no root is held, and each call builds a new view.
            mRootView = null;
            return createView(inflater, container, savedInstanceState);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Nullable
    public abstract View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    public boolean isShouldCacheView() {
        return true;
    }

    @Override
    public void onDestroyView() {
        // When caching is on, the root is kept here so the next onCreateView returns the same
        // view.
        if (!isShouldCacheView()) {
            mRootView = null;

        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mRootView = null;
    }
}
