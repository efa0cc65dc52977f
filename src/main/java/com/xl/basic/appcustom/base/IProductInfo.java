package com.xl.basic.appcustom.base;

/**
 * Package-private; basic product identity fields.
 */
interface IProductInfo {

  /**
   * Product id
   */
  String getProductId();

  /**
   * Version code
   */
  int getVersionCode();

  /**
   * Version name
   */
  String getVersionName();

  /**
   * Channel Id
   */
  String getChannelId();
}
