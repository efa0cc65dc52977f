/*
 * Applies the same tab and fragment-cache handling as BaseFragmentPagerAdapter on top of
 * FragmentStatePagerAdapter, with the PageManager private and reachable through getPageManager.
 * getItemId is not overridden, so no per-key item ids are used here.
 */
package com.dallerel.android.center.pager;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFragmentStatePagerAdapter<T extends PageInfo> extends FragmentStatePagerAdapter implements PageAdapterExtends<T> {

    private PageManager<T> mPageManager = new PageManager<>();

    public BaseFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public PageManager<T> getPageManager() {
        return mPageManager;
    }

    @Override
    public List<T> getTabs() {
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
        // getTabInfo returns null for an out-of-range position, and that null is then returned as
        // the fragment.
        T pageInfo = getTabInfo(position);
        if (pageInfo == null) {
            return item;
        }
        // Reuses the fragment cached for this key, so a tab keeps one fragment instance while the
        // manager holds it.
        Fragment fragmentCache = mPageManager.getFragmentCache(pageInfo.getKey());
        if (fragmentCache != null) {
            item = fragmentCache;
            return item;
        }
        item = onNewFragmentItem(position, pageInfo);
        mPageManager.putFragmentCache(pageInfo.getKey(), item);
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
        // The fragment from the base adapter is recorded under the tab key after the subclass hook
        // runs, replacing any earlier entry for that key.
        if (item instanceof Fragment) {
            Fragment fragment = ((Fragment) item);
            onInstantiateFragmentItem(fragment);
            // Reads the list directly, so the position must be in range here.
            PageInfo pageInfo = mPageManager.mPageTabs.get(position);
            if (pageInfo != null) {
                mPageManager.putFragmentCache(pageInfo.getKey(), fragment);
            }
        }
        return item;
    }

    protected abstract void onInstantiateFragmentItem(Fragment fragment);

    public void destroy() {
        // Clears tabs and cached fragments; any exception from resetting the primary item is
        // ignored.
        mPageManager.destroy();
        try {
            setPrimaryItem(null, 0, null);
        } catch (Exception e) {
        }
    }
}
