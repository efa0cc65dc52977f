package com.xl.basic.appcustom;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  @Deprecated
  public static final String APPLICATION_ID = "com.xl.basic.appcustom";
  public static final String LIBRARY_PACKAGE_NAME = "com.xl.basic.appcustom";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "stable";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "2.6000.0";
  // Field from default config.
  public static final String XL_APPCUSTOM_CONFIG_PATH = "com/xl/basic/app_custom_info.json";
  public static final String XL_APPCUSTOM_DEFAULT_APP_CORE_ID = "tp";
}
