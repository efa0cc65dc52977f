/*
 * Tab-management contract for both fragment pager adapters: look up tabs by key or position, add
 * tabs, and fetch fragments already cached for them.
 */
package com.dallerel.android.center.pager;

import androidx.fragment.app.Fragment;

import java.util.List;

/**
 * 提供给fragmentAdapter使用的扩展，方便pager内的多tab管理
 *
 * @param <T>
 */
public interface PageAdapterExtends<T> {
    List<T> getTabs();

    T getTabInfo(String key);

    T getTabInfo(int position);

    int getTabIndex(String key);

    void appendTab(T info);

    void appendFirstTab(T info);

    /**
     * 根据索引获取已缓存的fragment
     */
    Fragment getCachedFragment(int index);

    /**
     * 根据key获取已缓存的fragment
     */
    Fragment getCachedFragment(String key);
}
