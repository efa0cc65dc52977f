/*
 * State-saving pager adapter for TabInfo pages that builds each new fragment through the tab's
 * PageFactory. Unlike BasePagerAdapter, it links no parent page to the fragments it instantiates.
 */
package com.dallerel.android.center.base;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dallerel.android.center.pager.BaseFragmentStatePagerAdapter;
import com.xl.basic.coreutils.log.XLLog;

public class BaseStatePagerAdapter extends BaseFragmentStatePagerAdapter<TabInfo> {

    private final String mTag;

    public BaseStatePagerAdapter(FragmentManager fm, String tag) {
        super(fm);
        mTag = tag;
    }

    @Override
    protected void onInstantiateFragmentItem(Fragment fragment) {
    }

    /**
     * Logs the position, then hands both the position and the tab to the tab's factory and returns
     * the factory's fragment as is.
     */
    protected Fragment onNewFragmentItem(int position, TabInfo pageInfo) {
        XLLog.d(mTag, "getItem newFragment " + position);
        return pageInfo.getPageFactory().newInstance(position, pageInfo);
    }

    @Override
    public void destroy() {
        super.destroy();
    }
}
