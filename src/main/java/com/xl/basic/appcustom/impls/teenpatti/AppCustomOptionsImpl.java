/*
 * Answers product, account, Hubble and third-party option lookups from one JSON asset section,
 * loaded when each instance is built. Each getter reads a fixed key through AppCustomValues, so a
 * missing file, section or key yields "" for strings, 0 for ints and false for booleans, unless a
 * getter names its own default.
 */
package com.xl.basic.appcustom.impls.teenpatti;

import com.xl.basic.appcustom.base.AppCustomOptions;

class AppCustomOptionsImpl extends AppCustomOptions {
    /**
     * Section key passed to fromAssets: the asset's top-level object under "tp" supplies every
     * value read here.
     */
    public static final String XL_APP_CORE_ID_DEFAULT = "tp";
    /**
     * Runs during field initialisation, before the constructor body, so each new instance parses
     * the asset file again; TeenpattiInfoManager also calls getAppCustomValues for its own copy.
     */
    private final AppCustomValues mData = getAppCustomValues();

    public static AppCustomValues getAppCustomValues() {
        return AppCustomValues.fromAssets("com/xl/basic/app_custom_info.json", XL_APP_CORE_ID_DEFAULT);
    }

    public AppCustomOptionsImpl() {
    }

    @Override
    public String getProductId() {
        return mData.optString("XL_PRODUCT_ID");
    }

    @Override
    public String getProductSignatureKey() {
        return mData.optString("XL_PRODUCT_SIGNATURE_KEY");
    }

    @Override
    public String getProductSignatureKey2() {
        return mData.optString("XL_PRODUCT_SIGNATURE_KEY2");
    }

    @Override
    public boolean isProductSignatureUseOld() {
        return mData.optBoolean("XL_PRODUCT_SIGNATURE_USE_OLD");
    }

    @Override
    public boolean isProductApiUseToken() {
        // Defaults to true, unlike the other boolean options here, so token use stays on when the
        // key is absent.
        return mData.optBoolean("XL_PRODUCT_API_USE_TOKEN", true);
    }

    @Override
    public String getProductServerAesKey() {
        return mData.optString("XL_PRODUCT_SERVER_AES_KEY");
    }

    @Override
    public String getProductApiBaseUrl() {
        return mData.optString("XL_PRODUCT_API_BASE_URL");
    }

    @Override
    public String getProductApiKibanaUrl() {
        return mData.optString("XL_PRODUCT_API_KIBANA_URL");
    }

    @Override
    public boolean isProductApiUseResolve() {
        return mData.optBoolean("XL_PRODUCT_API_USE_RESOLVE");
    }

    @Override
    public String getProductApiResolveKey() {
        return mData.optString("XL_APP_CORE_ID");
    }

    @Override
    public String getProductApiResolveUrl() {
        return mData.optString("XL_PRODUCT_API_RESOLVE_URL");
    }

    @Override
    public boolean isProductApiUseRegionPrefix() {
        return mData.optBoolean("XL_PRODUCT_API_USE_REGION_PREFIX");
    }

    @Override
    public String getProductApiRegionPrefix() {
        return mData.optString("XL_PRODUCT_API_REGION_PREFIX");
    }

    @Override
    public String getProductWebViewUaName() {
        return mData.optString("XL_PRODUCT_WEB_VIEW_UA_NAME");
    }

    @Override
    public int getAccountAppId() {
        // optInt falls back to 0 when the key is missing or its value cannot be read as an int.
        return mData.optInt("XL_ACCOUNT_APP_ID");
    }

    @Override
    public String getAccountAppKey() {
        return mData.optString("XL_ACCOUNT_APP_KEY");
    }

    @Override
    public String getHubbleAppId() {
        return mData.optString("HUBBLE_APP_ID");
    }

    @Override
    public String getHubbleSecretKey() {
        return mData.optString("HUBBLE_SECRET_KEY");
    }

    @Override
    public String getHubbleDomain() {
        return mData.optString("HUBBLE_DOMAIN");
    }

    @Override
    public String getBuglyAppId() {
        return mData.optString("BUGLY_APP_ID");
    }

    @Override
    public String getAppsflyerKey() {
        return mData.optString("APPSFLYER_KEY");
    }

    @Override
    public String getProductFlavorVersion() {
        // Fixed value; no JSON entry is consulted.
        return "stable";
    }
}
