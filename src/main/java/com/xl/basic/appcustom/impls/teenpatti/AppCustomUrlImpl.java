/*
 * Resolves the product's base and Kibana URLs, preferring a provider registered with the
 * "teenpatti" network client and falling back to the values in the custom options. Callers share
 * one lazily created wrapper, which looks the provider up again on every call, so a provider
 * registered later is picked up without rebuilding anything. DefaultImpl reads the options back
 * through AppCustomBase rather than holding them itself.
 */
package com.xl.basic.appcustom.impls.teenpatti;

import com.xl.basic.appcustom.base.AppCustomBase;
import com.xl.basic.appcustom.base.IAppCustomUrl;
import com.xl.basic.network.ThunderNetworkClient;

class AppCustomUrlImpl {
    private static IAppCustomUrlWrap sImplWrap;

    public AppCustomUrlImpl() {
    }

    public static IAppCustomUrl getImpl() {
        // Created on first use; the wrapper keeps no state of its own, so its results depend only
        // on the provider lookup made at call time.
        if (sImplWrap == null) {
            sImplWrap = new IAppCustomUrlWrap();
        }

        return sImplWrap;
    }

    public static String getProductUrlOf(String key) {
        return getImpl().getProductUrlOf(key);
    }

    public static String getProductApiBaseUrl() {
        return getImpl().getProductApiBaseUrl();
    }

    public static String getProductApiKibanaUrl() {
        return getImpl().getProductApiKibanaUrl();
    }

    static class IAppCustomUrlWrap implements IAppCustomUrl {
        public IAppCustomUrlWrap() {
        }

        @Override
        public String getProductUrlOf(String key) {
            return getImpl().getProductUrlOf(key);
        }

        @Override
        public String getProductApiBaseUrl() {
            return getImpl().getProductApiBaseUrl();
        }

        @Override
        public String getProductApiKibanaUrl() {
            return getImpl().getProductApiKibanaUrl();
        }

        /**
         * Any Throwable from the client lookup, and a null provider, both fall back to the shared
         * DefaultImpl, so this never returns null.
         */
        public IAppCustomUrl getImpl() {
            IAppCustomUrl implementation;
            try {
                implementation = ThunderNetworkClient.getClientOf("teenpatti").getAppCustomUrlProvider();
            } catch (Throwable e) {
                implementation = DefaultImpl.sDefaultImpl;
            }

            return implementation == null ? DefaultImpl.sDefaultImpl : implementation;
        }
    }

    static class DefaultImpl implements IAppCustomUrl {
        static DefaultImpl sDefaultImpl = new DefaultImpl();
        private static final String KEY_XL_PRODUCT_API_BASE_HOST = "XL_PRODUCT_API_BASE_HOST";
        private static final String KEY_XL_PRODUCT_API_KIBANA_HOST = "XL_PRODUCT_API_KIBANA_HOST";

        public DefaultImpl() {
        }

        @Override
        public String getProductUrlOf(String key) {
            // Only the two host keys are mapped; any other key, including null, yields null.
            if ("XL_PRODUCT_API_BASE_HOST".equals(key)) {
                return this.getProductApiBaseUrl();
            } else {
                return "XL_PRODUCT_API_KIBANA_HOST".equals(key) ? this.getProductApiKibanaUrl() : null;
            }
        }

        @Override
        public String getProductApiBaseUrl() {
            return AppCustomBase.implementationOf("teenpatti").getAppCustomOptions().getProductApiBaseUrl();
        }

        @Override
        public String getProductApiKibanaUrl() {
            return AppCustomBase.implementationOf("teenpatti").getAppCustomOptions().getProductApiKibanaUrl();
        }
    }
}
