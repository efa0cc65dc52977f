package com.dallerel.android.center;

public final class BuildConfig {

  @Deprecated
  public static final String APPLICATION_ID = "com.dallerel.android.center";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "coreStable";

  public static final int VERSION_CODE = 3020502;

  public static final String VERSION_NAME = "3.2.5";

  public static final String FLAVOR_versions = "stable";

  public static final String FLAVOR_special = "core";

  public static final boolean DEBUG = false;

  public static final boolean IS_STANDALONE = false;

  public static final String LIBRARY_PACKAGE_NAME = "com.dallerel.android.center";
}
