/*
 * Describes a file share with a title, a growing list of file paths and report parameters. Only
 * the title goes into the uploaded resource content.
 */
package com.xl.basic.share.teenpatti.model;

import com.xl.basic.share.teenpatti.ShareReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ShareFileInfo extends ShareUploadInfo {

    private ShareReport.ShareReportParam mReportParam;
    private String mTitle;
    /**
     * Starts empty and is never reassigned. getFilePathList returns this same list, so changes
     * made by callers show up here.
     */
    private List<String> mFilePathList = new ArrayList<>();

    @Override
    protected JSONObject generateUploadResourceContentParams() {
        Map<String, Object> resourceMap = new HashMap<>();
        resourceMap.put("title", mTitle);
        return new JSONObject(resourceMap);
    }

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

    public List<String> getFilePathList() {
        return mFilePathList;
    }

    /**
     * Appends without checking for null or duplicates.
     */
    public void addFilePath(String filePath) {
        mFilePathList.add(filePath);
    }


    @Override
    public String toString() {
        return "ShareFileInfo{" + "mTitle='" + mTitle + '\'' + '}';
    }
}
