/*
 * Builds a ShareLinkInfo for a link share with its report parameters already filled in.
 */
package com.xl.basic.share.teenpatti;

import android.text.TextUtils;

import com.xl.basic.share.teenpatti.model.ServerShareInfo;
import com.xl.basic.share.teenpatti.model.ShareLinkInfo;

public class ShareFactory {

    public static ShareLinkInfo createCommonShareLinkInfo(
            String uri,
            String title,
            String from,
            String contentType,
            boolean isInviteable,
            ServerShareInfo serverShareInfo
            ) {

        ShareLinkInfo shareLinkInfo = new ShareLinkInfo();
        shareLinkInfo.setUri(uri);
        shareLinkInfo.setTitle(title);
        shareLinkInfo.setFrom(from);
        // Upload to server is turned off for every link built here.
        shareLinkInfo.setNeedUploadToServer(false);
        shareLinkInfo.setIsInvite(isInviteable);
        shareLinkInfo.setServerShareInfo(serverShareInfo);
        // Content type is set only when non-empty, so an empty or null argument leaves
        // ShareLinkInfo's own default.
        if (!TextUtils.isEmpty(contentType)) {
            shareLinkInfo.setShareContentType(contentType);
        }
        // Records the caller's from tag and marks the resource as a link, which ShareReport adds
        // to share_to and share_result events.
        ShareReport.ShareReportParam shareReportParam = new ShareReport.ShareReportParam();
        shareReportParam.mFrom = from;
        shareReportParam.mResType = ShareReport.RESOURCE_TYPE_LINK;
        shareLinkInfo.setReportParam(shareReportParam);

        return shareLinkInfo;
    }

}
