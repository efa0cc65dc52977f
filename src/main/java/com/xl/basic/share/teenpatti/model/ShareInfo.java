/*
 * Common view of a share: its report parameters and origin.
 */
package com.xl.basic.share.teenpatti.model;

import com.xl.basic.share.teenpatti.ShareReport;

public interface ShareInfo {
    ShareReport.ShareReportParam getReportParam();

    String getFrom();
}
