package com.xl.basic.appcustom.base;

import org.json.JSONObject;

/**
 * Adds build, channel and device identifiers to the region info for the running package.
 */
public interface IAppPackageInfo extends IAppRegionInfo {

  /**
   * Version code
   */
  int getVersionCode();

  /**
   * Channel ID
   */
  String getChannelId();

  /**
   * Channel Name
   */
  String getChannelName();

  /**
   * 上报信息使用的refer
   */
  String getSharePageFrom();

  /**
   * get HubbleDeviceId
   */
  String getHubbleDeviceId();

  /**
   * Get IMEI
   */
  String getImei();

  /**
   * 其他渠道 sub_channel
   */
  String getSubChannel();

  /**
   * Version name, like 2.6000.0
   */
  String getVersionName();

  /**
   * Gets channel's extra info
   *
   * @param channelKey channel key
   */
  JSONObject getChannelExtra(String channelKey);
}
