/*
 * Holds the settings a web page opens with (url, title, source page, h5 extra data and background
 * colour), and is handed to the JS bridge through setWebViewParams. Both activities fill in url,
 * extra data and page source.
 */
package com.dallerel.android.core.games.webview;

public class WebViewParams {

    private String mUrl;      // 页面 url
    private String mTitle;      // 页面标题
    private String mPageFrom;   // 启动页来源
    /**
     * Starts as "", but setExtraData stores whatever it gets, including null when the intent extra
     * was absent.
     */
    private String mExtraData = "";   // 启动参数
    private String mBgColor;   // 背景颜色

    public WebViewParams(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Every setter except setUrl returns this, so calls can be chained.
     */
    public WebViewParams setTitle(String title) {
        this.mTitle = title;
        return this;
    }

    public String getPageFrom() {
        return mPageFrom;
    }

    public WebViewParams setPageFrom(String pageFrom) {
        this.mPageFrom = pageFrom;
        return this;
    }

    public String getExtraData() {
        return mExtraData;
    }

    public WebViewParams setExtraData(String extraData) {
        this.mExtraData = extraData;
        return this;
    }

    public String getBgColor() {
        return mBgColor;
    }

    public WebViewParams setBgColor(String bgColor) {
        this.mBgColor = bgColor;
        return this;
    }
}
