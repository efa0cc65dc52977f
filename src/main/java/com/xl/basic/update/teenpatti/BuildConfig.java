package com.xl.basic.update.teenpatti;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean UPDATE_GP_MODE = false;
  @Deprecated
  public static final String APPLICATION_ID = "com.xl.basic.update.teenpatti";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "stable";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  public static final String LIBRARY_PACKAGE_NAME = "com.xl.basic.update.teenpatti";
}
