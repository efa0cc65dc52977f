/*
 * Keeps the ordered tab list, a key-to-tab map, a key-to-fragment pool and a key-to-item-id map
 * for the pager adapters, which read mPageTabs directly. Tabs are identified by non-empty, unique
 * keys.
 */
package com.dallerel.android.center.pager;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 统一管理fragment缓存，以及item id的生成
 */
public class PageManager<T extends PageInfo> {
    /**
     * Package-private so the adapters can read its size and titles without copying.
     */
    List<T> mPageTabs = new ArrayList<>();
    private HashMap<String, Fragment> mFragmentPool = new HashMap<>();

    private HashMap<String, T> mTabsKeyMap = new HashMap<>();
    private HashMap<String, Long> mPageItemIds = new HashMap<>();

    /**
     * Static, so ids are unique across every manager in the process; the first id handed out is
     * 10001.
     */
    private static long sGenItemId = 10000L;

    public List<T> getPageTabs() {
        return Collections.unmodifiableList(mPageTabs);
    }

    public T getTabInfo(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return mTabsKeyMap.get(key);
    }

    public T getTabInfo(int position) {
        if (position < 0 || position >= mPageTabs.size()) {
            return null;
        }
        return mPageTabs.get(position);
    }

    public int getTabIndex(String key) {
        if (TextUtils.isEmpty(key)) {
            return -1;
        }
        T tabInfo = getTabInfo(key);
        if (tabInfo == null) {
            return -1;
        }
        // indexOf compares with equals, which PageInfo does not override, so this finds the exact
        // instance stored for the key.
        return mPageTabs.indexOf(tabInfo);
    }

    public void appendTab(T info) {
        // info must not be null; a tab with an empty or already-used key is ignored without
        // notice.
        String key = info.getKey();
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (mTabsKeyMap.containsKey(key)) {
            return;
        }
        mPageTabs.add(info);
        mTabsKeyMap.put(key, info);
    }

    public void appendFirstTab(T info) {
        String key = info.getKey();
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (mTabsKeyMap.containsKey(key)) {
            return;
        }
        mPageTabs.add(0, info);
        mTabsKeyMap.put(key, info);
    }


    private void prepareItemId(T tab) {
        String key = tab.getKey();
        Long cacheId = mPageItemIds.get(key);
        // Ids are remembered per key, and destroy leaves this map intact, so a re-added key gets
        // its old id. For example, keys "a" and "b" get 10001 and 10002, and a new "b" tab added
        // later gets 10002 again.
        if (cacheId == null || cacheId == -1L) {
            tab.setItemId(++sGenItemId);
            mPageItemIds.put(key, sGenItemId);
        } else {
            tab.setItemId(cacheId);
        }
    }

    public long getItemId(int i) {
        T tab = getTabInfo(i);
        if (tab == null) {
            return -1;
        }
        long itemId = tab.getItemId();
        if (itemId == -1) {
            prepareItemId(tab);
            itemId = tab.getItemId();
        }
        return itemId;
    }

    public Fragment getFragmentCache(int index) {
        if (mPageTabs == null || mFragmentPool == null) {
            return null;
        }
        PageInfo info = mPageTabs.get(index);
        if (info == null) {
            return null;
        }
        return mFragmentPool.get(info.getKey());
    }

    public Fragment getFragmentCache(String key) {
        return mFragmentPool.get(key);
    }

    public void putFragmentCache(String key, Fragment fragment) {
        mFragmentPool.put(key, fragment);
    }

    public void destroy() {
        // mPageItemIds is not cleared, so item ids survive for keys that are added again after a
        // rebuild.
        mFragmentPool.clear();
        mPageTabs.clear();
        mTabsKeyMap.clear();
    }
}
