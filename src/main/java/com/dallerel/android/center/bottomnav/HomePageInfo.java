/*
 * Describes one bottom-navigation home tab read from server JSON. parse builds a single tab from
 * an object, and parseList builds the ordered list while numbering only the web-view tabs that get
 * a pager page. Localized tab names come from a nested HomeTabLanguageInfo and are read through
 * getConfigNameByLanguageCode.
 */
package com.dallerel.android.center.bottomnav;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * home tab数据描述
 */
public class HomePageInfo {
    //打开网页模式
    public static final int TYPE_NORMAL_WEB_VIEW = 1;
    //打开游戏网页模式
    public static final int TYPE_GAME_WEB_VIEW = 2;
    //打开游戏模式
    public static final int TYPE_GAME = 3;

    private int mType;// 类型：1打开网页 2打开游戏网页 3打开游戏
    private String mNavId;//标识
    private String mJumpUrl;//打开的url
    private HomeTabLanguageInfo mNavNameMap;//本地化多语言名称
    private String mNormalIconUrl;
    private String mSelectedIconUrl;
    /**
     * Set only by parseList and only for web-view tabs; other tabs keep the default 0, so check
     * isFragmentTab before relying on it.
     */
    private int mFragmentIndex;//tab对应Fragment索引

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public String getNavId() {
        return mNavId;
    }

    public void setNavId(String navId) {
        this.mNavId = navId;
    }

    public String getUrl() {
        return mJumpUrl;
    }

    public void setUrl(String mJumpUrl) {
        this.mJumpUrl = mJumpUrl;
    }

    public String getSelectedIconUrl() {
        return mSelectedIconUrl;
    }

    public String getNormalIconUrl() {
        return mNormalIconUrl;
    }

    public HomeTabLanguageInfo getNavNameMap() {
        return mNavNameMap;
    }

    public void setNavNameMap(HomeTabLanguageInfo navNameMap) {
        this.mNavNameMap = navNameMap;
    }

    public void setFragmentIndex(int fragmentIndex) {
        this.mFragmentIndex = fragmentIndex;
    }

    /**
     * 获取fragment索引
     */
    public int getFragmentIndex() {
        return mFragmentIndex;
    }

    /**
     * Returns "" when the JSON had no name_map object; otherwise the English fallback of
     * HomeTabLanguageInfo applies, and the result may still be empty.
     */
    public String getConfigNameByLanguageCode(String languageCode) {
        if (mNavNameMap == null) {
            return "";
        }
        return mNavNameMap.getNameByLanguageCode(languageCode);
    }

    /**
     * Types 1 and 2 get a pager fragment; type 3 and any other value, including 0 from an absent
     * "type" field, do not.
     */
    public boolean isFragmentTab() {
        return mType == TYPE_NORMAL_WEB_VIEW || mType == TYPE_GAME_WEB_VIEW;
    }

    public static List<HomePageInfo> parseList(JSONArray array) {
        List<HomePageInfo> tabs = new ArrayList<>();
        if (array != null) {
            // Counts only fragment tabs, so for types [1, 3, 2] the first and third entries get
            // indices 0 and 1 while the list still keeps all three.
            int tabPageIndex = 0;
            for (int i = 0; i < array.length(); i++) {
                // An element that is not a JSON object gives null here and is skipped without
                // using up an index.
                HomePageInfo page = parse(array.optJSONObject(i));
                if (page != null) {
                    if (page.isFragmentTab()) {
                        page.setFragmentIndex(tabPageIndex);
                        tabPageIndex++;
                    }
                    tabs.add(page);
                }
            }
        }
        return tabs;
    }

    public static HomePageInfo parse(JSONObject jsonObject) {
        if (jsonObject != null) {
            HomePageInfo page = new HomePageInfo();
            // Absent numeric fields become 0 and absent strings become "", so a partial object
            // still yields a tab.
            page.mType = jsonObject.optInt("type");
            page.mNavId = jsonObject.optString("k");
            page.mJumpUrl = jsonObject.optString("jump_url");
            page.mNavNameMap = HomeTabLanguageInfo.parse(jsonObject.optJSONObject("name_map"));
            page.mNormalIconUrl = jsonObject.optString("icon_unselected");
            page.mSelectedIconUrl = jsonObject.optString("icon_selected");
            return page;
        }
        return null;
    }

}
