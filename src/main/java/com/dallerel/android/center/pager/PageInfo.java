/*
 * Describes one pager page: a key identifying the tab, a display title, optional attached data,
 * and the item id that PageManager hands out.
 */
package com.dallerel.android.center.pager;

/**
 * 页面的基础描述
 */
public class PageInfo {
    private String mKey;
    private CharSequence mTitle;
    private Object mUserData;
    /**
     * -1 means no id has been assigned yet; PageManager.getItemId assigns one on the first
     * request.
     */
    private long mItemId = -1;//FragmentPage生成的唯一的id

    public PageInfo(String key, CharSequence title) {
        this.mKey = key;
        this.mTitle = title;
    }

    public <T> T getUserData(Class<T> tClass) {
        try {
            // Returns null instead of throwing when the data is not an instance of tClass.
            return tClass.cast(mUserData);
        } catch (Exception e) {
            return null;
        }
    }

    public Object getUserData() {
        return mUserData;
    }

    public void setUserData(Object userData) {
        this.mUserData = userData;
    }

    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        this.mKey = key;
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public void setTitle(CharSequence title) {
        this.mTitle = title;
    }

    public long getItemId() {
        return mItemId;
    }

    public void setItemId(long itemId) {
        this.mItemId = itemId;
    }

}
