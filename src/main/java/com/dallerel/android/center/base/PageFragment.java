/*
 * Base page fragment that turns several lifecycle signals into one pair of callbacks,
 * onVisibleToUser and onInvisibleToUser. onStart, onStop, setUserVisibleHint and onHiddenChanged
 * all route into visible() or invisible(), which track mIsUserVisible so each callback fires once
 * per transition, with a first-time flag. A page counts as visible only while it is started and
 * while its ParentPageFragment link and any PageFragment parent are visible.
 */
package com.dallerel.android.center.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.xl.basic.coreutils.log.XLLog;

public class PageFragment extends Fragment {

    public static final String TAG = "PageFragment";

    public static final String ARG_PAGE_INDEX = "page_index";

    /**
     * Bit flags with values 1, 2 and 4, combined in mUserVisibleCauseFlags.
     */
    public static final int CAUSE_BY_RESUME = 1;
    public static final int CAUSE_BY_USER_VISIBLE_HINT = 1 << 1;
    public static final int CAUSE_BY_HIDDEN_CHANGED = 1 << 2;

    /**
     * Read from the ARG_PAGE_INDEX argument in onCreate; stays 0 when there are no arguments.
     */
    protected int mPageIndex;

    /**
     * True between onStart and onStop; visible() does nothing while it is false.
     */
    private boolean mIsResume = false;

    protected boolean mIsUserVisible = false;

    private boolean mIsFirstVisible = true;

    private boolean mIsFirstInvisible = true;

    private ParentPageFragment mParentPageFragment;

    /**
     * Nonzero only during a visible() call. For example, setUserVisibleHint(true) sets it to 2,
     * calls visible(), then clears it back to 0.
     */
    private int mUserVisibleCauseFlags = 0;

    public void setParentPageFragment(ParentPageFragment parentPageFragment) {
        mParentPageFragment = parentPageFragment;
    }

    /**
     * Meaningful inside onVisibleToUser: true only when the current visible() call came from
     * setUserVisibleHint.
     */
    public boolean isUserVisibleBySetUserVisibleHint() {
        return (mUserVisibleCauseFlags & CAUSE_BY_USER_VISIBLE_HINT) == CAUSE_BY_USER_VISIBLE_HINT;
    }

    @Override
    public void onResume() {
        super.onResume();
        XLLog.d(TAG, "onResume--" + this);
    }

    @Override
    public void onPause() {
        super.onPause();
        XLLog.d(TAG, "onPause--" + this);
    }

    @Override
    public void onStart() {
        super.onStart();
        XLLog.d(TAG, "onStart--" + this);
        mIsResume = true;
        // Starting makes the page visible only if its user-visible hint is set, with the
        // CAUSE_BY_RESUME bit held around the call.
        if (getUserVisibleHint()) {
            mUserVisibleCauseFlags |= CAUSE_BY_RESUME;
            visible();
            mUserVisibleCauseFlags &= (~CAUSE_BY_RESUME);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        XLLog.d(TAG, "onStop--" + this);
        mIsResume = false;
        // Stopping makes the page invisible only when its user-visible hint is set.
        if (getUserVisibleHint()) {
            invisible();
        }
    }

    @Override
    public void onDestroy() {
        // Clearing the parent link means visible() no longer consults that parent.
        mParentPageFragment = null;
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        XLLog.d(TAG, "setUserVisibleHint--isVisibleToUser=" + isVisibleToUser + "|" + this);
        // A true hint goes through visible() with the CAUSE_BY_USER_VISIBLE_HINT bit; a false hint
        // goes straight to invisible().
        if (isVisibleToUser) {
            mUserVisibleCauseFlags |= CAUSE_BY_USER_VISIBLE_HINT;
            visible();
            mUserVisibleCauseFlags &= (~CAUSE_BY_USER_VISIBLE_HINT);
        } else {
            invisible();
        }
    }

    /**
     * Returns without change if the page is already visible, is not started, or if the
     * ParentPageFragment link or a PageFragment parent fragment is not visible. Otherwise it marks
     * the page visible and calls onVisibleToUser, passing true only the first time.
     */
    protected void visible() {
        if (mIsUserVisible) {
            return;
        }
        if (!mIsResume) {
            return;
        }
        // 父页面是否用户可见
        if (mParentPageFragment != null && !mParentPageFragment.isVisibleToUser()) {
            return;
        }
        Fragment parentFragment = getParentFragment();
        // 父page是否用户可见
        if (parentFragment instanceof PageFragment
                && parentFragment != null
                && !((PageFragment) parentFragment).isVisibleToUser()) {
            return;
        }
        mIsUserVisible = true;
        if (mIsFirstVisible) {
            onVisibleToUser(true);
            mIsFirstVisible = false;
        } else {
            onVisibleToUser(false);
        }
    }

    /**
     * Mirror of visible() without the parent checks: any visible page can become invisible, and
     * the first such transition passes true.
     */
    protected void invisible() {
        if (!mIsUserVisible) {
            return;
        }
        mIsUserVisible = false;
        if (mIsFirstInvisible) {
            onInvisibleToUser(true);
            mIsFirstInvisible = false;
        } else {
            onInvisibleToUser(false);
        }
    }

    /**
     * Creates the page reflectively through its no-arg constructor and stores pageIndex under
     * ARG_PAGE_INDEX in the given bundle, or in a new one if none is given. If instantiation
     * throws, the stack trace is printed and null is returned.
     */
    public static PageFragment newInstance(Class<? extends PageFragment> classReference, int pageIndex, Bundle bundle) {
        PageFragment fragment = null;
        try {
            fragment = classReference.newInstance();
        } catch (java.lang.InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }
        if (bundle == null) {
            bundle = new Bundle(5);
        }
        bundle.putInt(ARG_PAGE_INDEX, pageIndex);
        if (fragment != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    public static PageFragment newInstance(Class<? extends PageFragment> classReference, int pageIndex) {
        return newInstance(classReference, pageIndex, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPageIndex = getArguments().getInt(ARG_PAGE_INDEX);
        }
        XLLog.v(TAG, "onCreate mPageIndex = " + mPageIndex);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        XLLog.v(TAG, "onViewCreated mPageIndex = " + mPageIndex);
    }

    public boolean isVisibleToUser() {
        return mIsUserVisible;
    }

    public void onVisibleToUser(boolean isFirstVisible) {
        XLLog.v(TAG, "onVisibleToUser mPageIndex = " + mPageIndex + "|" + this);
    }

    public void onInvisibleToUser(boolean isFirstInvisible) {
        XLLog.v(TAG, "onInvisibleToUser mPageIndex = " + mPageIndex + "|" + this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        XLLog.v(TAG, "onHiddenChanged hidden = " + hidden + "|" + this);
        // Hiding goes straight to invisible(). Showing retries visible() with the
        // CAUSE_BY_HIDDEN_CHANGED bit, which still needs the page to be started and its parents
        // visible.
        if (hidden) {
            invisible();
        } else {
            mUserVisibleCauseFlags |= CAUSE_BY_HIDDEN_CHANGED;
            visible();
            mUserVisibleCauseFlags &= (~CAUSE_BY_HIDDEN_CHANGED);
        }
    }

    public void onPageSelected(int position) {
        XLLog.v(TAG, "onPageSelected mPageIndex = " + mPageIndex + "|position=" + position);
    }

    public void onMainTabClick(boolean changeTab) {
        XLLog.d(TAG, "onMainTabClick--isTabChange=" + changeTab);
    }

    public boolean onBackPressed() {
        return false;
    }

    public void onCurrentTabClick(int position) {
    }
}
