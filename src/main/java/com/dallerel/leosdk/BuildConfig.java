package com.dallerel.leosdk;

public final class BuildConfig {

    public static final boolean DEBUG = Boolean.parseBoolean("false");

    @Deprecated
    public static final String APPLICATION_ID = "com.dallerel.leosdk";
    public static final String BUILD_TYPE = "release";

    public static final String FLAVOR = "nop";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0729.0";
    public static final String LIBRARY_PACKAGE_NAME = "com.dallerel.leosdk";

    /**
     * True if the LeoSdk has an actual impl.
     */
    public static final boolean HAS_IMPL = false;
}
