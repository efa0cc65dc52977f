/*
 * Page that hosts child pages and forwards the user-visible hint, main tab clicks and page
 * selection to the child returned by getCurrentPageFragment. A null or not-yet-added child is
 * skipped.
 */
package com.dallerel.android.center.base;

import com.xl.basic.coreutils.log.XLLog;

public abstract class ParentPageFragment extends PageFragment {

    private static final String TAG = "ParentPageFragment";

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // super runs first so this page is already visible or invisible by the time a child's
        // visible() checks its parent's visibility.
        super.setUserVisibleHint(isVisibleToUser);
        PageFragment pageFragment = getCurrentPageFragment();
        XLLog.d(TAG, "setUserVisibleHint--isVisibleToUser=" + isVisibleToUser + "|" + this + "|pageFragment=" + pageFragment);
        if (pageFragment != null && pageFragment.isAdded()) {
            pageFragment.setUserVisibleHint(isVisibleToUser);
        }
    }

    @Override
    public void onMainTabClick(boolean changeTab) {
        PageFragment pageFragment = getCurrentPageFragment();
        if (pageFragment != null && pageFragment.isAdded()) {
            pageFragment.onMainTabClick(changeTab);
        }
    }

    @Override
    public void onPageSelected(int position) {
        PageFragment pageFragment = getCurrentPageFragment();
        if (pageFragment != null && pageFragment.isAdded()) {
            // The position is passed on unchanged to the current child.
            pageFragment.onPageSelected(position);
        }
    }

    protected abstract PageFragment getCurrentPageFragment();
}
