package com.xl.basic.xlui;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  @Deprecated
  public static final String APPLICATION_ID = "com.xl.basic.xlui";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "teenpatti";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.0";
  public static final String LIBRARY_PACKAGE_NAME = "com.xl.basic.xlui";
}
