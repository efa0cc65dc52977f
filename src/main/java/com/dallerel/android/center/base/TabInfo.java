/*
 * Tab descriptor for the pagers. On top of the key and title from PageInfo, it adds the
 * PageFactory the adapters call to build each tab's fragment, plus an icon resource, a
 * HomePageInfo and a URL.
 */
package com.dallerel.android.center.base;

import com.dallerel.android.center.bottomnav.HomePageInfo;
import com.dallerel.android.center.pager.PageInfo;

public class TabInfo extends PageInfo {

    private PageFactory mPageFactory;

    public int mIconRes = 0;
    private HomePageInfo mHomePageInfo;
    public String mUrl;

    public TabInfo(String key, CharSequence title) {
        super(key, title);
    }

    public PageFactory getPageFactory() {
        return mPageFactory;
    }

    /**
     * Returns this so tab construction and factory setup can be chained.
     */
    public TabInfo setPageFactory(PageFactory pageFactory) {
        this.mPageFactory = pageFactory;
        return this;
    }

    public void setHomePageInfo(HomePageInfo homePageInfo) {
        this.mHomePageInfo = homePageInfo;
    }

    public HomePageInfo getHomePageInfo() {
        return mHomePageInfo;
    }

    @Override
    public String toString() {
        // Only the key and title appear; the other fields are left out.
        return "TabInfo{" +
                "mKey='" + getKey() + '\'' +
                ", mTitle=" + getTitle() +
                '}';
    }
}
