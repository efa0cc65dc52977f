/*
 * Supplies the region and language codes used for the Country-Code and Device-Language headers.
 */
package com.xl.basic.network.thunderserver.protocol;

public interface RegionInfoHeaders {

    String getPackageRegionCode();

    String getPackageLanguageCode();

}
