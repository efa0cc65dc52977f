/*
 * Pager adapter for TabInfo pages. Each new fragment comes from its tab's PageFactory, and any
 * PageFragment it instantiates is linked to the parent page given through setParentPageFragment,
 * so the child's visible() checks consult that parent. destroy drops the link.
 */
package com.dallerel.android.center.base;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dallerel.android.center.pager.BaseFragmentPagerAdapter;
import com.xl.basic.coreutils.log.XLLog;

import org.cocos2dx.lua.AppApplication;

public class BasePagerAdapter extends BaseFragmentPagerAdapter<TabInfo> {

    private final String mTag;
    private ParentPageFragment mParentPageFragment;

    public BasePagerAdapter(FragmentManager fm, String tag) {
        super(fm);
        mTag = tag;
    }

    public String getString(int resId) {
        return AppApplication.getCurrentActivity().getString(resId);
    }

    public void setParentPageFragment(ParentPageFragment parentPageFragment) {
        this.mParentPageFragment = parentPageFragment;
    }

    public int getExistTabIndex(String key) {
        return getExistTabIndex(key, null);
    }

    /**
     * Tries key first, then alternativeKey if it is non-empty, treating a negative index as not
     * found. If both miss, the result is 0, so the first tab is used; for example, a missing key
     * with a null alternative gives 0.
     */
    public int getExistTabIndex(String key, String alternativeKey) {
        int index = getTabIndex(key);
        if (index < 0 && !TextUtils.isEmpty(alternativeKey)) {
            index = getTabIndex(alternativeKey);
        }
        return index < 0 ? 0 : index;
    }

    @Override
    protected Fragment onNewFragmentItem(int position, TabInfo pageInfo) {
        XLLog.d(mTag, "getItem newFragment " + position);
        return pageInfo.getPageFactory().newInstance(position, pageInfo);
    }

    @Override
    protected void onInstantiateFragmentItem(Fragment fragment) {
        // Only PageFragment instances get the parent link; other fragments are left untouched.
        if (fragment instanceof PageFragment) {
            ((PageFragment) fragment).setParentPageFragment(mParentPageFragment);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        mParentPageFragment = null;
    }
}
