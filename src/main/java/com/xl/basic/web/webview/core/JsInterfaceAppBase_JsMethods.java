/*
 * Routes a named message from web page script to the matching method on a JsInterfaceAppBase
 * target. The caller passes the message name, its JSON params and a callback handle, and invoke
 * picks the target method by name. Each constant's value equals its method-name string. The names
 * array repeats those same strings.
 */
package com.xl.basic.web.webview.core;

import org.json.JSONObject;

public final class JsInterfaceAppBase_JsMethods {

	public static final String XL_GET_CONFIG = "xlGetConfig";
	public static final String XL_HTTP_REQUEST_RAW = "xlHttpRequestRaw";
	public static final String XL_HTTP_REQUEST_DOWNLOAD = "xlHttpRequestDownload";
	public static final String XL_GET_NETWORK_INFO = "xlGetNetworkInfo";
	public static final String XL_HTTP_REQUEST_FORWARD = "xlHttpRequestForward";
	public static final String XL_SET_CONFIG = "xlSetConfig";
	public static final String XL_GET_WEB_COOKIE = "xlGetWebCookie";
	public static final String XL_REPORT_STATISTICS = "xlReportStatistics";
	public static final String XL_GET_APP_META_DATA = "xlGetAppMetaData";
	/**
	 * Lists the same nine strings as the constants above, in the same order, so a new message
	 * needs adding here as well as in the switch.
	 */
	public static final String[] names = new String[]{
			"xlGetConfig",
			"xlHttpRequestRaw",
			"xlHttpRequestDownload",
			"xlGetNetworkInfo",
			"xlHttpRequestForward",
			"xlSetConfig", "xlGetWebCookie", "xlReportStatistics", "xlGetAppMetaData"};


	/**
	 * Returns true after calling the target method whose constant equals messageName, and false
	 * for any other name; a null messageName makes the String switch throw NullPointerException.
	 */
	public static boolean invoke(com.xl.basic.web.webview.core.JsInterfaceAppBase target, String messageName, JSONObject params, String callbackHandle) {
		switch (messageName) {
			case XL_GET_CONFIG:
				target.xlGetConfig(params, callbackHandle);
				return true;
			case XL_HTTP_REQUEST_RAW:
				target.xlHttpRequestRaw(params, callbackHandle);
				return true;
			case XL_HTTP_REQUEST_DOWNLOAD:
				// The download message calls xlHttpDownload, and the forward message below calls
				// xlHttpRequest; neither target method shares its constant's name.
				target.xlHttpDownload(params, callbackHandle);
				return true;
			case XL_GET_NETWORK_INFO:
				// Network info and app metadata take no params, so only callbackHandle is passed
				// on.
				target.xlGetNetworkInfo(callbackHandle);
				return true;
			case XL_HTTP_REQUEST_FORWARD:
				target.xlHttpRequest(params, callbackHandle);
				return true;
			case XL_SET_CONFIG:
				target.xlSetConfig(params, callbackHandle);
				return true;
			case XL_GET_WEB_COOKIE:
				target.xlGetWebCookie(params, callbackHandle);
				return true;
			case XL_REPORT_STATISTICS:
				target.xlReportStatistics(params, callbackHandle);
				return true;
			case XL_GET_APP_META_DATA:
				target.xlGetAppMetaData(callbackHandle);
				return true;
		}
		// Unmatched names reach here without any call on target.
		return false;
	}
}
