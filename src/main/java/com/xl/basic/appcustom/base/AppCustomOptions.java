/*
 * Abstract set of app-wide configuration values that a concrete subclass fills in and
 * AppCustomBase.getAppCustomOptions hands out. It re-declares the methods of ProductOptions and
 * HubbleOptions as abstract and adds two of its own, so a subclass must supply every value and
 * callers can read them all through this one type.
 */
package com.xl.basic.appcustom.base;

import com.xl.basic.appcustom.base.options.HubbleOptions;
import com.xl.basic.appcustom.base.options.ProductOptions;

public abstract class AppCustomOptions implements ProductOptions, HubbleOptions {
  @Override
  public abstract int getAccountAppId();

  @Override
  public abstract String getAccountAppKey();

  /**
   * Declared here rather than inherited from either options interface, so it is reachable only
   * through an AppCustomOptions reference.
   */
  public abstract String getBuglyAppId();

  public abstract String getAppsflyerKey();

  @Override
  public abstract String getHubbleAppId();

  @Override
  public abstract String getHubbleDomain();

  @Override
  public abstract String getHubbleSecretKey();

  @Override
  public abstract String getProductApiBaseUrl();

  @Override
  public abstract String getProductApiKibanaUrl();

  @Override
  public abstract String getProductApiRegionPrefix();

  @Override
  public abstract String getProductApiResolveKey();

  @Override
  public abstract String getProductApiResolveUrl();

  @Override
  public abstract String getProductFlavorVersion();

  @Override
  public abstract String getProductId();

  @Override
  public abstract String getProductServerAesKey();

  @Override
  public abstract String getProductSignatureKey();

  @Override
  public abstract String getProductSignatureKey2();

  @Override
  public abstract String getProductWebViewUaName();

  @Override
  public abstract boolean isProductApiUseRegionPrefix();

  @Override
  public abstract boolean isProductApiUseResolve();

  @Override
  public abstract boolean isProductApiUseToken();

  @Override
  public abstract boolean isProductSignatureUseOld();
}
