/*
 * Supplies the headers attached to network requests and the device id used by the network client,
 * through one lazily created shared instance. When the network layer asks for headers, the inner
 * builder copies the caller's map and adds device ids, user and session ids, the current auth
 * token, account auth headers, country, language and sub-channel. The merged result is then
 * written back into the caller's map. User data comes from the game core module's account manager,
 * and every value is fetched anew on each build, so a login or token change shows on the next
 * request.
 */
package com.dallerel.android.xlbasic;

import android.text.TextUtils;

import com.dallerel.android.core.GameCoreModule;
import com.dallerel.android.core.account.AccountManager;
import com.dallerel.android.core.deviceid.DeviceUtil;
import com.xl.basic.appcustom.base.AppCustomBase;
import com.xl.basic.appcustom.impls.teenpatti.TeenpattiInfoManager;
import com.xl.basic.network.DeviceIdProvider;
import com.xl.basic.network.auth.api.HeadersProvider;
import com.xl.basic.network.auth.api.XLHeaders;

import java.util.HashMap;
import java.util.Map;

/**
 * Produces request headers for the network HeadersProvider.
 */
public class XLAuthHeaders implements HeadersProvider, DeviceIdProvider {

    private HeadersBuilder mHeadersBuilder;

    private XLAuthHeaders() {
        mHeadersBuilder = new HeadersBuilder();
    }

    public static XLAuthHeaders getInstance() {
        return InstanceHolder.sInstance;
    }

    @Override
    public Map<String, String> onAcquireRequestHeaders(Map<String, String> providedHeaders) {
        // build works on a copy, so the entries it adds or replaces are merged back with putAll;
        // the caller's map is both changed and returned.
        providedHeaders.putAll(mHeadersBuilder.build(providedHeaders));
        return providedHeaders;
    }

    public HashMap<String, String> buildHeaders() {
        // Unlike onAcquireRequestHeaders, this takes its headers from the auth client's own header
        // builder rather than from HeadersBuilder.
        return XLAuthClientManager.getInstance().getClient().headers().build();
    }

    @Override
    public String getDeviceId() {
        return DeviceUtil.getXLDeviceId();
    }

    public static String getPackageLanguageCode() {
        // The host environment's language wins when it is non-empty, and it is also stored as the
        // current language in TeenpattiInfoManager. An exception while reading it is printed and
        // treated as no value, which falls back to the package language code of the "teenpatti"
        // customization.
        String appLanguageCode = null;
        try {
            appLanguageCode = GameCoreModule.getInstance().getAppHostEnv().getAppLanguageCode();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(appLanguageCode)) {
            TeenpattiInfoManager.getInstance().setCurrentLanguageCode(appLanguageCode);
            return appLanguageCode;

        } else {
            return AppCustomBase.implementationOf("teenpatti")
                    .getAppPackageInfo()
                    .getPackageLanguageCode();
        }
    }

    private static AccountManager getAccountManager() {
        return GameCoreModule.getInstance().getAccountManager();
    }

    static class HeadersBuilder implements XLHeaders {

        public static final String X_AUTH_TOKEN = "X-Auth-Token";
        public static final String INSTALL_SUB_CHANNEL = "SubChannel";
        public static final String ALIAS_CHANNEL = "Alias-Channel";

        public static final String DEVICE_ID_TP = "Device-Id-TP";
        public static final String DEVICE_ID_HUBBLE = "Device-Id-Hubble";

        /**
         * Initial size for each result map; build raises it to the largest result size seen, so
         * later maps start at least that large.
         */
        private int mCapacity = 8;

        public String getPackageRegionCode() {
            return AppCustomBase.implementationOf("teenpatti")
                    .getAppPackageInfo()
                    .getPackageRegionCode();
        }

        public String getPackageLanguageCode() {
            return XLAuthHeaders.getPackageLanguageCode();
        }

        public String getLoginToken() {
            AccountManager accountManager = getAccountManager();
            if (accountManager == null) {
                return "";
            }
            // A token is returned only when a user id exists and the account manager reports a
            // logged-in user; otherwise the result is the empty string.
            if (TextUtils.isEmpty(getUserId()) || !accountManager.hasLoginUser()) {
                return "";
            }
            return XLAuthClientManager.getInstance().getCurrentAuthToken();
        }

        public String getUserId() {
            AccountManager accountManager = getAccountManager();
            if (accountManager == null) {
                return "";
            }
            long userId = accountManager.getLocalUserInfo().getUserId();
            // A user id of -1 from the local user info means no user and maps to the empty string.
            if (userId != -1) {
                return String.valueOf(userId);
            } else {
                return "";
            }
        }

        public void addHeaders(HashMap<String, String> headers) {
            headers.put("Device-Id", DeviceUtil.getXLDeviceId());
            headers.put(DEVICE_ID_TP, DeviceUtil.getXLDeviceId());
            headers.put(DEVICE_ID_HUBBLE, DeviceUtil.getHubbleDeviceId());

            String userId = getUserId();
            // User-Id and Session-Id are set together, only when a user id exists; Session-Id can
            // still be empty when no user is logged in.
            if (!TextUtils.isEmpty(userId)) {
                headers.put("User-Id", userId);
                headers.put("Session-Id", getLoginToken());
            }

            // put x-auth-token
            String currentAuthToken = XLAuthClientManager.getInstance().getCurrentAuthToken();
            if (!TextUtils.isEmpty(currentAuthToken)) {
                headers.put(X_AUTH_TOKEN, String.valueOf(currentAuthToken));
            }

            // Runs after the id and token entries, so any key the account manager writes replaces
            // theirs, while the country, language and sub-channel entries written below replace
            // any of its keys with the same names.
            AccountManager accountManager = getAccountManager();
            if (accountManager != null) {
                accountManager.addHttpHeadersOfAccountAuth(headers);
            }

            headers.put("Country-Code", getPackageRegionCode());

            String languageCode = getPackageLanguageCode();
            if (!TextUtils.isEmpty(languageCode)) {
                headers.put("Device-Language", languageCode);
                // Only hi-IN is passed through as Accept-Language. Any other code, such as ta-IN,
                // gives Device-Language ta-IN and Accept-Language en-US. Neither header is set
                // when the code is empty.
                if ("hi-IN".equals(languageCode)) {
                    headers.put("Accept-Language", languageCode);
                } else {
                    headers.put("Accept-Language", "en-US");
                }
            }

            String subChannelId = AppBasicInfo.getSubChannelId();
            if (!TextUtils.isEmpty(subChannelId)) {
                headers.put(INSTALL_SUB_CHANNEL, subChannelId);
            }
        }

        public HashMap<String, String> build(Map<String, String> headers) {
            HashMap<String, String> result = new HashMap<>(mCapacity);
            // Caller headers go in first, so addHeaders overrides any caller entry that has the
            // same name.
            result.putAll(headers);

            addHeaders(result);

            mCapacity = Math.max(mCapacity, result.size());
            return result;
        }
    }

    private static class InstanceHolder {
        /**
         * Created when getInstance first touches InstanceHolder; class initialization runs once,
         * so all callers share this one instance.
         */
        static XLAuthHeaders sInstance = new XLAuthHeaders();
    }
}
