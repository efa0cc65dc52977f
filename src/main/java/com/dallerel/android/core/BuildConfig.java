package com.dallerel.android.core;

/** Generated config constants for all Build Variants of the library. */
public final class BuildConfig {
  /** The general build type for all Build Variants of the library. */
  public static final String BUILD_TYPE = "release";
  /** The Library Package Name. */
  public static final String LIBRARY_PACKAGE_NAME = "com.dallerel.android.core";
  /** Library version code. */
  public static final int LIBRARY_VERSION_CODE = 3020502;
  /** Library version name. */
  public static final String LIBRARY_VERSION_NAME = "3.2.5";

	@Deprecated
  public static final String APPLICATION_ID = "com.dallerel.android.core";
  public static final boolean DEBUG = false;
  public static final String FLAVOR_versions = "stable";
  public static final String FLAVOR_special = "core";
  public static final String VERSION_NAME = "3.2.5";
  public static final int VERSION_CODE = 3020502;

  public static final boolean IS_LOGIN_LANDSCAPE = true;   // 登录页 是否为横版
  public static final boolean IS_HALL_LANDSCAPE = true;   // 大厅是否为横版

  public static final boolean IS_STANDALONE = false; // 判断是否为统一包变体
  public static final String ARCHIVE_PLATFORM_SHARK_HALL = "tpboss.platform";
  public static final String ARCHIVE_PLATFORM_VB_HALL = "tpboss.platform.vb1";
  public static final String ARCHIVE_PLATFORM_GAME_HALL = "tpboss.platform.gamehall";
  public static final String DEFAULT_ARCHIVE_PLATFORM = "tpboss.platform.gamehall";   // 默认归档平台
  public static final String FLAVOR = "coreStable";
}
