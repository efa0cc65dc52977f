package com.xl.basic.share.teenpatti.model;

import com.xl.basic.share.teenpatti.ShareConst;
import com.xl.basic.share.teenpatti.ShareReport;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Shares a link (uri) with a title; the link and its title are what is uploaded.
 */
public class ShareLinkInfo extends ShareUploadInfo {

    /**
     * Null until setReportParam is called.
     */
    private ShareReport.ShareReportParam mReportParam;
    private String mTitle;
    private String mUri;

    public ShareLinkInfo() {
        // The shared link is the app's own page unless the caller names another content type.
        setShareContentType(ShareConst.ShareContentType.APP);
    }

    @Override
    protected JSONObject generateUploadResourceContentParams() {
        // The keys "title" and "url" are the fields of the uploaded resource, so renaming them
        // changes what is uploaded.
        Map<String, Object> resourceMap = new HashMap<>();
        resourceMap.put("title", mTitle);
        resourceMap.put("url", mUri);
        return new JSONObject(resourceMap);
    }

    /**
     * Only stored and handed back through getReportParam; it stays null if never set.
     */
    public void setReportParam(ShareReport.ShareReportParam reportParam) {
        mReportParam = reportParam;
    }

    @Override
    public ShareReport.ShareReportParam getReportParam() {
        return mReportParam;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getUri() {
        return mUri;
    }

    public void setUri(String uri) {
        mUri = uri;
    }
}
