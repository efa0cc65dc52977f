package com.dallerel.android;

/**
 * Build constants of the app module.
 */
public final class BuildConfig {
  /** True only for development builds: test API host and web debugging. */
  public static final boolean DEV = false;
}
