package com.xl.basic.network;

import android.text.TextUtils;

import com.xl.basic.coreutils.application.XLApplicationBase;
import com.xl.basic.network.auth.api.HeadersProvider;
import com.xl.basic.network.auth.internal.AuthClientBase;
import com.xl.basic.network.thunderserver.ClientFactory;
import com.xl.basic.network.thunderserver.protocol.BasicProtocolHeaders;
import com.xl.basic.network.thunderserver.protocol.RegionInfoHeaders;
import com.xl.basic.network.thunderserver.protocol.UserInfoHeaders;

import java.util.HashMap;
import java.util.Map;

/** Implementation of {@link HeadersProvider}, and builder for the map whose keys and values of request headers of Thunder Server. */
public class ProtocolHeadersProvider implements HeadersProvider {

    /** Singleton */
    static class InstanceHolder {
        static final ProtocolHeadersProvider sInstance = new ProtocolHeadersProvider();
    }

    public static ProtocolHeadersProvider getDefault() {
        // The holder class defers creating the instance until first use.
        return InstanceHolder.sInstance;
    }

    private static RequestHeadersBuilder sHeaderBuilder;

    /** @return builder */
    public static RequestHeadersBuilder builder() {
        // Lazy and unsynchronized; two threads may each build a builder, which does no harm since
        // the builder keeps no state of its own here.
        if (sHeaderBuilder == null) {
            sHeaderBuilder = new RequestHeadersBuilder();
        }
        return sHeaderBuilder;
    }

    /** It is more recommended to use the default {@link RequestHeaders} provided by {@link ProtocolHeadersProvider} for unified management. However, sometimes the host cannot use the default {@link RequestHeaders}, Therefore, RequestHeaders provided can be implemented by yourself. */
    static void setExternalRequestHeaders(RequestHeaders externalRequestHeaders) {
        // Setting null brings back the built-in defaults on the next externalHeaders call.
        Internal.sImpl.mHeadersGetter = externalRequestHeaders;
    }

    static RequestHeaders externalHeaders() {
        return Internal.sImpl.getHeadersGetter();
    }

    /** Implements from {@link HeadersProvider}.
     * Update the map that contains request headers of Thunder Server, and insert the result provides by {@link ProtocolHeadersProvider#externalHeaders()} into the map
     * @param headers headers to be requested */
    @Override
    public Map<String, String> onAcquireRequestHeaders(Map<String, String> headers) {
        // Headers built here overwrite any entry of the same key already in the map.
        headers.putAll(builder().build());
        return headers;
    }

    private static class Internal {
        /**
         * Created when the class loads, which also registers it with XLApplicationBase, so the
         * application instance must already exist.
         */
        static Internal sImpl = new Internal();
        RequestHeaders mHeadersGetter;

        Internal() {
            XLApplicationBase.getInstance().putGlobalObject(Internal.class, this);
        }

        RequestHeaders getHeadersGetter() {
            // Fallback used when the host gives no RequestHeaders: empty user id, token and launch
            // time, language "en", and region from the package info.
            if (mHeadersGetter == null) {
                mHeadersGetter = new RequestHeaders() {

                    @Override
                    public void onAcquireRequestHeaders(Map<String, String> headers) {}

                    @Override
                    public String getAppFirstLaunchTime() {
                        return "";
                    }

                    @Override
                    public long getAppFirstLaunchTimestamp() {
                        return 0;
                    }

                    @Override
                    public boolean isAdultContentOpen() {
                        return false;
                    }

                    @Override
                    public String getPackageRegionCode() {
                        return PackageOptions.getAppPackageInfo().getPackageRegionCode();
                    }

                    @Override
                    public String getPackageLanguageCode() {
                        return "en";
                    }

                    @Override
                    public String getUserId() {
                        return "";
                    }

                    @Override
                    public String getLoginToken() {
                        return "";
                    }
                };
            }
            return mHeadersGetter;
        }
    }

    /** The builder of the map containing request headers of thunder server request protocol */
    public static class RequestHeadersBuilder extends BasicProtocolHeaders {

        @Override
        protected UserInfoHeaders getUserInfo() {
            // User and region info both come from the external headers object.
            return externalHeaders();
        }

        @Override
        protected RegionInfoHeaders getRegionInfo() { return externalHeaders(); }

        @Override
        protected AuthClientBase getAuthClient() {
            return ClientFactory.currentAuthClient();
        }

        /** Implementation of basic operations for building request headers of business client of current package
         * @param headers  The map to contain specific headers */
        public void appendHeadersOfBusiness(HashMap<String, String> headers) {
            // first launch time
            String appFirstLaunchTime = externalHeaders().getAppFirstLaunchTime();
            // An empty launch time leaves the header out.
            if (!TextUtils.isEmpty(appFirstLaunchTime)) {
                headers.put("First-Launch-Date", appFirstLaunchTime);
            }
            long firstIstallTime = externalHeaders().getAppFirstLaunchTimestamp();
            // A timestamp of 0 or below leaves the header out.
            if (firstIstallTime > 0) {
                headers.put("First-Launch-Timestamp", String.valueOf(firstIstallTime));
            }

            // sub channel
            String subChannel = PackageOptions.getAppPackageInfo().getSubChannel();
            if (!TextUtils.isEmpty(subChannel)) {
                headers.put("Sub-Channel", subChannel);
            }

            // share_from
            String sharePageFrom = PackageOptions.getAppPackageInfo().getSharePageFrom();
            if (!TextUtils.isEmpty(sharePageFrom)) {
                headers.put("Share-Page-From", sharePageFrom);
            }

            // Always sent, "1" or "0", unlike the optional headers above.
            headers.put("Adult-Content", externalHeaders().isAdultContentOpen() ? "1" : "0");
        }

        public final HashMap<String, String> appendCommonHeaders(HashMap<String, String> headers) {
            // Protocol headers go first, business headers after, and the host callback runs last
            // so it can overwrite or remove any of them.
            appendHeadersOfProtocolVB(headers);
            appendHeadersOfBusiness(headers);
            externalHeaders().onAcquireRequestHeaders(headers);
            return headers;
        }

        /** Build and get the final headers */
        public HashMap<String, String> build() {
            // Sized at 32 so the usual set of headers fits without the map growing.
            HashMap<String, String> headers = new HashMap<>(32);
            return appendCommonHeaders(headers);
        }
    }

}
