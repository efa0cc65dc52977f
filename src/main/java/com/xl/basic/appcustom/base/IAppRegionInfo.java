package com.xl.basic.appcustom.base;

/**
 * Region and language attributes that depend on which core the app was built for.
 */
public interface IAppRegionInfo {

  /**
   * Core id, like 'ID', 'IN', 'KR', 'MN', depends on region of core
   */
  String getAppCoreId();

  /**
   * Core country, like 'Indonesia' etc., depends on region of core
   */
  String getAppCoreRegion();

  /**
   * Language code, like 'en-rGB', 'in-rID', depends on core
   */
  String getPackageLanguageCode();

  /**
   * Region code, like 'GB', 'ID'
   */
  String getPackageRegionCode();
}
