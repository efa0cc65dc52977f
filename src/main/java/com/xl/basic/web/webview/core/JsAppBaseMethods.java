package com.xl.basic.web.webview.core;

/**
 * 基础 js method 声明
 * part 1 http 请求
 * part 2 app 获取数据
 */
public interface JsAppBaseMethods {

    // part 1

    String xlHttpRequestForward = "xlHttpRequestForward";

    String xlHttpRequestRaw = "xlHttpRequestRaw";

    String xlHttpRequestDownload = "xlHttpRequestDownload";

    // part 2

    String xlGetAppMetaData = "xlGetAppMetaData";

    String xlGetWebCookie = "xlGetWebCookie";

    String xlGetNetworkInfo = "xlGetNetworkInfo";

    String xlReportStatistics = "xlReportStatistics";

    String xlSetConfig = "xlSetConfig";

    String xlGetConfig = "xlGetConfig";
}
