/*
 * Gathers package-level options in one place. Client settings and objects come from the TP objects
 * provider. Package info, custom options and the core id come from AppCustomBase. A single shared
 * ApiUriResolver supplies the product API base URL.
 */
package com.xl.basic.network;

import com.xl.basic.appcustom.base.AppCustomBase;
import com.xl.basic.appcustom.base.AppCustomOptions;
import com.xl.basic.appcustom.base.IAppPackageInfo;
import com.xl.basic.network.auth.api.ApiUriResolver;
import com.xl.basic.network.auth.api.ClientInitSettings;
import com.xl.basic.network.internal.ObjectsProviderImpl;

public class PackageOptions {

    /**
     * One resolver instance is returned by every defaultApiUriResolver call. It keeps no state of
     * its own.
     */
    private static final DefaultApiUriResolver sDefaultApiUriResolver = new DefaultApiUriResolver();

    public static ClientInitSettings defaultClientSettings() {
        return currentObjectsProvider().defaultClientSettings();
    }

    public static ObjectsProvider currentObjectsProvider() {
        return ObjectsProviderImpl.objectsProviderForTP();
    }

    public static IAppPackageInfo getAppPackageInfo() {
        return AppCustomBase.getAppPackageInfo();
    }

    public static AppCustomOptions getAppCustomOptions() {
        return AppCustomBase.getAppCustomOptions();
    }

    public static String getAppCoreId() {
        return AppCustomBase.getAppPackageInfo().getAppCoreId();
    }

    /** @return default {@link ApiUriResolver} for current package */
    public static ApiUriResolver defaultApiUriResolver() { return sDefaultApiUriResolver; }

    /**
     * Reads the base URL from AppCustomBase on each call instead of caching it, so later changes
     * there are picked up.
     */
    static class DefaultApiUriResolver extends ApiUriResolver {
        @Override
        public String getProductApiBaseUrl() { return AppCustomBase.getAppCustomUrl().getProductApiBaseUrl(); }
    }
}
