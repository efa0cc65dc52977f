package com.xl.basic.appcustom.base;

/**
 * 整体模块
 */
public interface IAppCustomBase {

  /**
   * Package Info
   */
  IAppPackageInfo getAppPackageInfo();

  /**
   * App configs
   */
  AppCustomOptions getAppCustomOptions();

  /**
   * URLs
   */
  IAppCustomUrl getAppCustomUrl();
}
