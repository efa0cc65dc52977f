/*
 * Sends share analytics as events of the teenpatti_share group through the business report module.
 * There is a click event, a share_to event naming the target, and a share_result event that
 * converts the numeric result to a word. Events built from a ShareReportParam are skipped when the
 * param is null.
 */
package com.xl.basic.share.teenpatti;

import com.xl.basic.report.analytics.HubbleEventBuilder;
import com.xl.basic.report.analytics.StatEvent;
import com.xl.basic.router.business.XLBusiness;

public class ShareReport {

    private static final String EVENT_SHARE = "teenpatti_share";

    public static final String RESOURCE_TYPE_LINK = "applink";
    public static final String RESOURCE_TYPE_FILE = "file";
    public static final String RESOURCE_TYPE_APP = "appfile";

    public static void reportShareClick(String from) {
        StatEvent event = HubbleEventBuilder.build(EVENT_SHARE, "share_click");
        event.add("from", from);
        XLBusiness.INSTANCE.getReportModule().doReport(event, 0);
    }


    public static void reportShareTo(ShareReportParam param, String shareTo) {
        if (param == null) {
            return;
        }
        StatEvent event = HubbleEventBuilder.build(EVENT_SHARE, "share_to");
        event.add("from", param.mFrom);
        event.add("resource_type", param.mResType);
        event.add("sharetype", shareTo);
        XLBusiness.INSTANCE.getReportModule().doReport(event, 0);
    }

    public static void reportShareResult(ShareReportParam param, String sharePackageName, int result) {
        if (param == null) {
            return;
        }
        StatEvent event = HubbleEventBuilder.build(EVENT_SHARE, "share_result");
        event.add("from", param.mFrom);
        event.add("resource_type", param.mResType);
        event.add("sharetype", sharePackageName);
        event.add("result", getReportShareResult(result));
        XLBusiness.INSTANCE.getReportModule().doReport(event, 0);
    }

    /**
     * Maps ShareConst result codes to report strings; any other code is sent as an empty string.
     */
    private static String getReportShareResult(int shareResult) {
        switch (shareResult) {
            case ShareConst.SHARE_RESULT_SUCCESS:
                return "success";
            case ShareConst.SHARE_RESULT_FAIL:
                return "fail";
            case ShareConst.SHARE_RESULT_CANCEL:
                return "cancel";
            default:
                return "";
        }
    }

    /**
     * Filled by callers such as ShareFactory with the entry point tag and one of the RESOURCE_TYPE
     * values; both fields go into every share_to and share_result event.
     */
    public static class ShareReportParam {
        public String mFrom;
        public String mResType;
    }

}
