package com.xl.basic.appcustom.base;

/**
 * Builds product API addresses for network calls.
 */
public interface IAppCustomUrl {

  /**
   * Gets product api base url
   */
  String getProductApiBaseUrl();

  /**
   * Gets kibana api base url
   */
  String getProductApiKibanaUrl();

  /**
   * Get product api' url of api path
   *
   * @param path : package path
   */
  String getProductUrlOf(String path);
}
