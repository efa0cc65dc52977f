/*
 * Base FragmentPagerAdapter whose pages are described by PageInfo entries held in a PageManager.
 * The manager also keeps one fragment per tab key and a stable item id per key. Subclasses create
 * fragments in onNewFragmentItem and get a hook in onInstantiateFragmentItem, and tabs are added
 * through appendTab or appendFirstTab.
 */
package com.dallerel.android.center.pager;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.xl.basic.coreutils.log.XLLog;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFragmentPagerAdapter<T extends PageInfo> extends FragmentPagerAdapter implements PageAdapterExtends<T> {

    private final static String TAG = BaseFragmentPagerAdapter.class.getSimpleName();

    protected PageManager<T> mPageManager = new PageManager<>();

    public BaseFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public PageManager<T> getPageManager() {
        return mPageManager;
    }

    @Override
    public List<T> getTabs() {
        // Returns a copy, so callers can keep iterating while tabs are appended.
        return new ArrayList<T>(mPageManager.getPageTabs());
    }

    @Override
    public T getTabInfo(String key) {
        return mPageManager.getTabInfo(key);
    }

    @Override
    public T getTabInfo(int position) {
        return mPageManager.getTabInfo(position);
    }

    @Override
    public int getTabIndex(String key) {
        return mPageManager.getTabIndex(key);
    }

    @Override
    public void appendTab(T info) {
        mPageManager.appendTab(info);
    }

    @Override
    public void appendFirstTab(T info) {
        mPageManager.appendFirstTab(info);
    }

    @Override
    public Fragment getCachedFragment(int index) {
        return mPageManager.getFragmentCache(index);
    }

    @Override
    public Fragment getCachedFragment(String key) {
        return mPageManager.getFragmentCache(key);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment item = null;
        T pageInfo = getTabInfo(position);
        if (pageInfo == null) {
            XLLog.d(TAG, "getItem " + position + ",item =");
            return item;
        }
        // A fragment already cached for this key is reused instead of creating a second one for
        // the same tab.
        Fragment fragmentCache = mPageManager.getFragmentCache(pageInfo.getKey());
        if (fragmentCache != null) {
            item = fragmentCache;
            XLLog.d(TAG, "getItem " + position + ",item =" + item + ",key=" + pageInfo.getKey());
            return item;
        }
        item = onNewFragmentItem(position, pageInfo);
        // Cached under the tab key, not the position, so lookups still work after appendFirstTab
        // shifts positions.
        mPageManager.putFragmentCache(pageInfo.getKey(), item);
        XLLog.d(TAG, "getItem " + position + ",item =" + item + ",key=" + pageInfo.getKey());
        return item;
    }

    protected abstract Fragment onNewFragmentItem(int position, T pageInfo);

    @Override
    public int getCount() {
        return mPageManager.mPageTabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mPageManager.mPageTabs.get(position).getTitle();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
//        缓存该位置对应的fragment
        Object item = super.instantiateItem(container, position);
        // The base adapter may return a fragment that the FragmentManager already holds, such as
        // one restored from saved state, rather than one from getItem. Caching it here keeps the
        // pool pointing at the fragment actually in use.
        if (item instanceof Fragment) {
            Fragment fragment = ((Fragment) item);
            onInstantiateFragmentItem(fragment);
            PageInfo pageInfo = mPageManager.mPageTabs.get(position);
            if (pageInfo != null) {
                mPageManager.putFragmentCache(pageInfo.getKey(), fragment);
            }
        }
        XLLog.d(TAG, "instantiateItem " + position + ",item =" + item);
        return item;
    }

    protected abstract void onInstantiateFragmentItem(Fragment fragment);

    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter builds fragment tags from this id, so a per-key id keeps each tab
        // paired with its own fragment when positions shift. The first call for a tab assigns it
        // an id, e.g. 10001.
        long itemId = mPageManager.getItemId(position);
        XLLog.d(TAG, "getItemId " + position + ",itemId =" + itemId);
        if (itemId != -1) {
            return itemId;
        }
        XLLog.d(TAG, "getItemId " + position + ",ues position =" + position);
        // Reached only for an out-of-range position, where PageManager returns -1; the base id is
        // the position itself.
        return super.getItemId(position);
    }

    public void destroy() {
        // Clears tabs and cached fragments; the item ids stored per key stay in PageManager.
        mPageManager.destroy();
        try {
            // A null primary item makes the adapter drop its reference to the current primary
            // fragment; any exception from this call is ignored.
            setPrimaryItem(null, 0, null);
        } catch (Exception e) {
        }
    }
}
