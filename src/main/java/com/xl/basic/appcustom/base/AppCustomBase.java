package com.xl.basic.appcustom.base;

import android.content.Context;

import com.xl.basic.appcustom.impls.teenpatti.AppCustomBaseTP;
import com.xl.basic.coreutils.application.XLApplicationBase;

/**
 * Static entry point to app customisation; only the TeenPatti implementation exists, so every
 * lookup resolves to it.
 */
public class AppCustomBase {

  public static final String INSTANCE_TEENPATTI = "teenpatti";
  public static final String INSTANCE_VIDEOBUDDY = "videobuddy";

  /**
   * Holder class so the implementation is created lazily on first access, with thread safety from
   * class initialisation.
   */
  static class Impl {
    static AppCustomBaseTP sAppCustomBaseTP = new AppCustomBaseTP();
  }

  // region shortcuts

  public static IAppPackageInfo getAppPackageInfo() {
    return defaultImplementation().getAppPackageInfo();
  }

  public static AppCustomOptions getAppCustomOptions() {
    return defaultImplementation().getAppCustomOptions();
  }

  public static IAppCustomUrl getAppCustomUrl() {
    return defaultImplementation().getAppCustomUrl();
  }

  // endregion

  // region application pattern

  /**
   * Should be called at Application
   */
  public static void onAttachBaseContext(Context base) {
    // Must run from Application.attachBaseContext so getBaseContext has a context for later
    // callers.
    XLApplicationBase.attachBaseContext(base);
  }

  /**
   * Should be called at any where which doesn't got the <code>base: Context</code>
   * from #onAttachBaseContext()
   */
  public static Context getBaseContext() {
    return XLApplicationBase.getBaseContext();
  }

  // endregion

  /**
   * Get default implementation of this
   */
  public static IAppCustomBase defaultImplementation() {
    return Impl.sAppCustomBaseTP;
  }

  /**
   * Get implementation of this by instance name
   */
  public static IAppCustomBase implementationOf(String instanceName) {
    if (INSTANCE_TEENPATTI.equals(instanceName)) {
      return Impl.sAppCustomBaseTP;
    }
    return defaultImplementation();
  }
}
