/*
 * Picks the base and event-report API hosts for product requests from a resolve config that is
 * fetched over the network and cached in a local JSON file. requestApiResolveConfigImpl downloads
 * the config, and onUpdateResolveData persists it and saves the first host of each list into a
 * prefixed preferences store. The getters read those saved values and add an http scheme, a region
 * prefix or a configured default. When a request fails with UnknownHostException,
 * checkChangeResolveForError rotates the matching saved host to the next one in its list and marks
 * the failed host bad. Atomic and volatile flags keep host rotations and config requests from
 * overlapping.
 */
package com.xl.basic.network.auth.internal;

import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xl.basic.appcustom.base.IAppCustomUrl;
import com.xl.basic.coreutils.android.AndroidUtil;
import com.xl.basic.coreutils.android.Preferences;
import com.xl.basic.coreutils.application.XLApplicationBase;
import com.xl.basic.coreutils.concurrent.XLThreadPool;
import com.xl.basic.coreutils.io.FileUtil;
import com.xl.basic.coreutils.log.XLLog;
import com.xl.basic.coreutils.misc.CollectionUtil;
import com.xl.basic.coreutils.misc.UriUtil;
import com.xl.basic.network.auth.api.AbsApiResolveClient;
import com.xl.basic.network.auth.api.AbsRequestClient;
import com.xl.basic.network.auth.api.ApiUriResolver;
import com.xl.basic.network.auth.api.ClientSettings;
import com.xl.basic.network.volley.BaseJsonObjectRequest;

import java.io.File;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiResolveClientBase extends AbsApiResolveClient implements IAppCustomUrl {
    public static final String TAG = ApiResolveClientBase.class.getSimpleName();

    /**
     * Both keys are already upper case, which matters because getSavedUrlOf upper-cases keys on
     * read while setSavedUrlOf stores them as given.
     */
    private static final String KEY_XL_PRODUCT_API_BASE_HOST = "XL_PRODUCT_API_BASE_HOST";
    private static final String KEY_XL_PRODUCT_API_KIBANA_HOST = "XL_PRODUCT_API_KIBANA_HOST";

    private final AbsRequestClient mRequestClient;

    protected ClientSettings mSettings;

    /**
     * Cached getter results. Null or empty means the next getter call reads the store again, and
     * the select methods null them so a newly saved host gets picked up.
     */
    private String mSelectedApiBaseUrl = null;
    private String mSelectedApiKibanaUrl = null;
    private AtomicBoolean mIsSelectingApiBaseUrl = new AtomicBoolean(false);
    private AtomicBoolean mIsSelectingApiKibanaUrl = new AtomicBoolean(false);
    /**
     * Parsed config with the "api" and "event_report" host arrays. mIsLoaded turns true after a
     * successful response or after the saved file was read, even when parsing failed and mData
     * stayed null.
     */
    private JSONObject mData;
    private boolean mIsLoaded = false;

    private UrlsStoreImpl mUrlsStore;

    private volatile boolean mIsPendingRefresh = false;
    /**
     * True after any successful config response, even one without data under the resolve key, and
     * reset to false by an error.
     */
    private volatile boolean mIsRequestDone = false;
    private AtomicBoolean mIsRequesting = new AtomicBoolean(false);

    private final ConcurrentHashMap<String, String> mResolveHosts = new ConcurrentHashMap<>();
    /**
     * Failed hosts map to themselves, so ConcurrentHashMap.contains, which searches values,
     * answers like a key lookup.
     */
    private final ConcurrentHashMap<String, String> mBadApiHosts = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, String> mBadReportHosts = new ConcurrentHashMap<>();

    public ApiResolveClientBase(ClientSettings settings, AbsRequestClient requestClient) {
        mRequestClient = requestClient;
        mSettings = settings;
    }

    public AbsRequestClient getRequestClient() {
        return mRequestClient;
    }

    /**
     * Builds the store lazily, reading the field once on the fast path and checking again under
     * the lock so only one instance is created. Keys get the prefix flavor version + "-" + resolve
     * key + "_", so flavor "2" and key "k" give "2-k_XL_PRODUCT_API_BASE_HOST".
     */
    public UrlsStore getUrlsStore() {
        UrlsStoreImpl urlsStore = mUrlsStore;
        if (urlsStore != null) {
            return urlsStore;
        }

        synchronized (this) {
            if (mUrlsStore == null) {
                mUrlsStore = UrlsStoreImpl.createUrlsStoreImpl(mSettings.getProductFlavorVersion() + "-" + mSettings.getProductApiResolveKey() + "_");
            }
        }

        return mUrlsStore;
    }

    @Override
    public String getProductUrlOf(String key) {
        return getSavedUrlOf(key, null);
    }

    /**
     * On a cache miss this reads the saved host, normalizes it, clears it from the bad set,
     * applies the region prefix and caches the result. If nothing usable is saved, the default
     * with prefix is returned but not cached, so the next call checks the store again.
     */
    @Override
    public String getProductApiBaseUrl() {
        String selectedApiBaseUrl = mSelectedApiBaseUrl;
        if (!TextUtils.isEmpty(selectedApiBaseUrl)) {
            return selectedApiBaseUrl;
        }

        String fallbackKey = KEY_XL_PRODUCT_API_BASE_HOST;
        String url = getSavedHostUrlOf(fallbackKey);

        String urlHost = UriUtil.getUrlHost(url);
        if (urlHost != null) {
            mBadApiHosts.remove(urlHost);
            mResolveHosts.put(urlHost, urlHost);
        }

        mSelectedApiBaseUrl = makeSureProductApiRegionPrefix(url);
        if (TextUtils.isEmpty(mSelectedApiBaseUrl)) {
            String apiBaseUrlDefault = mSettings.getProductApiBaseUrlDefault();
            if (!TextUtils.isEmpty(apiBaseUrlDefault)) {
                return makeSureProductApiRegionPrefix(apiBaseUrlDefault);
            }
        }
        return mSelectedApiBaseUrl;
    }

    public String makeSureProductApiRegionPrefix(String baseUrl) {
        if (mSettings.isProductApiUseRegionPrefix() && !TextUtils.isEmpty(baseUrl)) {
            String regionPrefix = mSettings.getProductApiRegionPrefix();
            if (TextUtils.isEmpty(regionPrefix)) return baseUrl;
            if (baseUrl.endsWith(regionPrefix)) return baseUrl;
            return baseUrl + (regionPrefix.startsWith("/") ? "" : "/") + regionPrefix;
        }
        return baseUrl;
    }

    /**
     * Same flow as getProductApiBaseUrl but without a region prefix.
     */
    @Override
    public String getProductApiKibanaUrl() {
        String selectedApiKibanaUrl = mSelectedApiKibanaUrl;
        if (!TextUtils.isEmpty(selectedApiKibanaUrl)) {
            return selectedApiKibanaUrl;
        }

        String fallbackKey = KEY_XL_PRODUCT_API_KIBANA_HOST;
        mSelectedApiKibanaUrl = getSavedHostUrlOf(fallbackKey);

        String urlHost = UriUtil.getUrlHost(mSelectedApiKibanaUrl);
        if (urlHost != null) {
            mBadReportHosts.remove(urlHost);
            mResolveHosts.put(urlHost, urlHost);
        }

        if (TextUtils.isEmpty(mSelectedApiKibanaUrl)) {
            String apiBaseUrlDefault = mSettings.getProductApiKibanaUrlDefault();
            if (!TextUtils.isEmpty(apiBaseUrlDefault)) {
                return apiBaseUrlDefault;
            }
        }
        return mSelectedApiKibanaUrl;
    }

    /**
     * Only unknown-host failures switch hosts. URLs containing "/api/event_report/" rotate the
     * event-report host and all others rotate the API host, with the failed URL's host passed
     * along to be marked bad.
     */
    @Override
    public void checkChangeResolveForError(String failedRequestUrl, Throwable error) {
        if (!isProductApiUseResolve()) return;

        if (!(error instanceof UnknownHostException)) {
            return;
        }

        String urlHost = UriUtil.getUrlHost(failedRequestUrl);
        if (!TextUtils.isEmpty(failedRequestUrl) && failedRequestUrl.contains("/api/event_report/")) {
            selectApiKibanaResolve(urlHost);
        } else {
            selectApiBaseResolve(urlHost);
        }
    }

    /**
     * Returns early while a rotation runs or when the failed host is already bad, so a burst of
     * failures from one host rotates only once.
     */
    public void selectApiBaseResolve(final String failedHost) {
        if (!isProductApiUseResolve()) return;

        if (mIsSelectingApiBaseUrl.get()) {
            return;
        }
        if (failedHost != null) {
            if (mBadApiHosts.contains(failedHost)) {
                return;
            }
        }
        XLLog.d(TAG, "selectApiBaseResolve");
        mIsSelectingApiBaseUrl.set(true);
        mSelectedApiBaseUrl = null;

        runInBackgroundThread(new Runnable() {
            @Override
            public void run() {
                if (!mIsLoaded) {
                    loadLocalData();
                }
                if (mData == null) {
                    mIsSelectingApiBaseUrl.set(false);
                    return;
                }
                JSONArray array = mData.optJSONArray("api");
                List<String> hosts = parseHosts(array);
                // The failed host is marked bad only after a new host was saved, so an empty host
                // list leaves it eligible for later attempts.
                boolean selected = selectNextHost(hosts, KEY_XL_PRODUCT_API_BASE_HOST);
                if (selected && !TextUtils.isEmpty(failedHost)) {
                    mBadApiHosts.put(failedHost, failedHost);
                }
                mIsSelectingApiBaseUrl.set(false);
            }
        });
    }

    public boolean isProductApiUseResolve() {
        return mSettings.isProductApiUseResolve();
    }

    /**
     * Rotates through the "event_report" list the way selectApiBaseResolve rotates through "api".
     */
    public void selectApiKibanaResolve(final String failedHost) {
        if (!isProductApiUseResolve()) return;

        if (mIsSelectingApiKibanaUrl.get()) {
            return;
        }
        if (failedHost != null) {
            if (mBadReportHosts.contains(failedHost)) {
                return;
            }
        }

        XLLog.d(TAG, "selectApiKibanaResolve");
        mIsSelectingApiKibanaUrl.set(true);
        mSelectedApiKibanaUrl = null;

        runInBackgroundThread(new Runnable() {
            @Override
            public void run() {
                if (!mIsLoaded) {
                    loadLocalData();
                }

                if (!mIsLoaded) {
                    loadLocalData();
                }

                if (mData == null) {
                    mIsSelectingApiKibanaUrl.set(false);
                    return;
                }
                JSONArray array = mData.optJSONArray("event_report");
                List<String> hosts = parseHosts(array);
                boolean selected = selectNextHost(hosts, KEY_XL_PRODUCT_API_KIBANA_HOST);
                if (selected && !TextUtils.isEmpty(failedHost)) {
                    mBadReportHosts.put(failedHost, failedHost);
                }
                mIsSelectingApiKibanaUrl.set(false);
            }
        });
    }

    private boolean selectNextHost(List<String> hosts, String key) {
        String current = getSavedHostUrlOf(key);
        if (CollectionUtil.isEmpty(hosts)) {
            return false;
        }
        String result = null;
        boolean metCurrent = false;
        for (String raw : hosts) {
            String host = ensureUrlFormat(raw);
            if (host != null && host.equals(current)) {
                metCurrent = true;
            } else if (metCurrent) {
                result = raw;
                break;
            }
        }
        if (result == null) {
            result = hosts.get(0);
        }
        // The chosen host leaves both bad sets, so a later failure on it can trigger another
        // rotation.
        String urlHost = UriUtil.getUrlHost(ensureUrlFormat(result));
        if (urlHost != null) {
            mBadReportHosts.remove(urlHost);
            mBadApiHosts.remove(urlHost);
        }
        getUrlsStore().setSavedUrlOf(key, result);
        return true;
    }

    /**
     * From the main thread the task goes to the pool; on any other thread it runs inline and the
     * caller waits for it.
     */
    private void runInBackgroundThread(Runnable task) {
        if (AndroidUtil.isCurrentInMainThread()) {
            XLThreadPool.execute(task);
        } else {
            task.run();
        }
    }

    @Override
    public void checkPendingRequests() {
        checkPendingRefreshApiResolveConfig();
    }


    /**
     * Marks the refresh pending when a config or token request is in flight, or, in the background
     * check, once a config request has already succeeded. Pending refreshes run only through
     * checkPendingRequests.
     */
    @Override
    public void refreshApiResolveConfig() {
        if (!isProductApiUseResolve()) return;

        if (mIsRequesting.get() || isRequestingToken()) {
            mIsPendingRefresh = true;
            return;
        }
        runInBackgroundThread(new Runnable() {
            @Override
            public void run() {
                if (mIsRequesting.get() || mIsRequestDone || isRequestingToken()) {
                    mIsPendingRefresh = true;
                    return;
                }
                requestApiResolveConfigImpl(null);
            }
        });
    }

    private boolean isRequestingToken() {
        return getRequestClient().authClient().isRequestingToken();
    }

    /**
     * If a config request is still running, the pending flag is dropped rather than kept for a
     * later check.
     */
    private void checkPendingRefreshApiResolveConfig() {
        if (!isProductApiUseResolve()) return;

        if (!mIsPendingRefresh || mIsRequesting.get()) {
            mIsPendingRefresh = false;
            return;
        }
        runInBackgroundThread(new Runnable() {
            @Override
            public void run() {
                if (mIsRequesting.get()) {
                    mIsPendingRefresh = false;
                    return;
                }
                mIsPendingRefresh = false;
                requestApiResolveConfigImpl(null);
            }
        });
    }

    /**
     * Runs finish at once when resolve is off or a config request already succeeded. Otherwise
     * finish runs from the request's success or error callback.
     */
    @Override
    public void requestApiResolveConfigIfNeed(final Runnable finish) {
        if (!isProductApiUseResolve()) {
            if (finish != null) {
                finish.run();
            }
            return;
        }

        if (mIsRequestDone) {
            if (finish != null) {
                finish.run();
            }
            return;
        }
        requestApiResolveConfigImpl(finish);
    }

    /**
     * Synchronized so concurrent callers cannot interleave setting the requesting flag and
     * queueing requests. An error leaves the request marked not done, so
     * requestApiResolveConfigIfNeed tries again.
     */
    private synchronized void requestApiResolveConfigImpl(final Runnable finish) {
        String url = mSettings.getProductApiResolveUrl();
        XLLog.d(TAG, "Request api resolve url = " + url);
        mIsRequesting.set(true);
        BaseJsonObjectRequest request = new BaseJsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                XLLog.d(TAG, "Request api resolve onResponse: " + response);
                JSONObject data = response.optJSONObject(mSettings.getProductApiResolveKey());
                if (data != null) {
                    mData = data;
                    mIsLoaded = true;
                    onUpdateResolveData(data);
                }
                mIsRequestDone = true;
                mIsRequesting.set(false);
                if (finish != null) {
                    finish.run();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                XLLog.d(TAG, "Request api resolve onErrorResponse: " + error);
                mIsRequestDone = false;
                mIsRequesting.set(false);
                if (finish != null) {
                    finish.run();
                }
            }
        });
        // With DefaultRetryPolicy these values give the first attempt plus two retries, and the
        // timeout grows by the multiplier each time: 5000, 10000, then 20000 ms.
        int timoutDelay = 5000;
        int maxRetries = 2;
        float backoffMultiplier = 1.0f;
        request.setRetryPolicy(new DefaultRetryPolicy(timoutDelay, maxRetries, backoffMultiplier));
        // Caching is off so each request reaches the network for a fresh config.
        request.setShouldCache(false);
        getRequestClient().addRequest(request);
    }

    /**
     * An empty read leaves mIsLoaded false, so later rotations try the file again.
     */
    private void loadLocalData() {
        String data = FileUtil.readFileAsText(getResolveDataSaveFile(), "UTF-8");
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            mData = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mIsLoaded = true;
    }

    /**
     * Persists the whole config and resets both saved hosts to the first entry of each list, or to
     * "" so the getters fall back to their defaults. The cached selections are left alone until a
     * rotation clears them.
     */
    private void onUpdateResolveData(JSONObject data) {
        XLLog.d(TAG, "onUpdateResolveData: " + data);

        FileUtil.writeTextToFile(getResolveDataSaveFile().getAbsolutePath(), data.toString(), false);
        JSONArray arrayApi = data.optJSONArray("api");
        JSONArray arrayEr = data.optJSONArray("event_report");
        List<String> hostsApi = parseHosts(arrayApi);
        List<String> hostsEr = parseHosts(arrayEr);
        if (!hostsApi.isEmpty()) {
            getUrlsStore().setSavedUrlOf(KEY_XL_PRODUCT_API_BASE_HOST, hostsApi.get(0));
        } else {
            getUrlsStore().setSavedUrlOf(KEY_XL_PRODUCT_API_BASE_HOST, "");
        }
        if (!hostsEr.isEmpty()) {
            getUrlsStore().setSavedUrlOf(KEY_XL_PRODUCT_API_KIBANA_HOST, hostsEr.get(0));
        } else {
            getUrlsStore().setSavedUrlOf(KEY_XL_PRODUCT_API_KIBANA_HOST, "");
        }
    }

    /**
     * Keeps the non-empty strings in order; a null or empty array gives an immutable empty list.
     */
    private List<String> parseHosts(JSONArray array) {
        if (array == null || array.length() == 0) {
            return Collections.emptyList();
        }
        ArrayList<String> hosts = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            String host = array.optString(i);
            if (!TextUtils.isEmpty(host)) {
                hosts.add(host);
            }
        }
        return hosts;
    }

    private File getResolveDataSaveFile() {
        return new File(XLApplicationBase.getApplicationContext().getFilesDir(), "xl_basic_resolve.json");
    }

    private String getSavedHostUrlOf(String key) {
        return ensureUrlFormat(getSavedUrlOf(key, null));
    }

    private static String ensureUrlFormat(String url) {
        if (url == null) {
            return null;
        }
        String trimText = url.trim();
        if (!TextUtils.isEmpty(trimText)) {
            if (!trimText.startsWith("http://") && !trimText.startsWith("https://")) {
                return "http://" + trimText;
            }
        }
        return trimText;
    }

    private String getSavedUrlOf(String key, String defUrl) {
        return getUrlsStore().getSavedUrlOf(key.toUpperCase(), defUrl);
    }

    /**
     * Each call wraps this client, so the resolver reads the current base URL at call time.
     */
    @Override
    public ApiUriResolver getApiUriResolver() {
        return new ApiUriResolverWrapper(this);
    }

    static class ApiUriResolverWrapper extends ApiUriResolver {
        IAppCustomUrl mAppCustomUrl;

        public ApiUriResolverWrapper(IAppCustomUrl iAppCustomUrl) {
            mAppCustomUrl = iAppCustomUrl;
        }

        @Override
        public String getProductApiBaseUrl() {
            return mAppCustomUrl.getProductApiBaseUrl();
        }
    }


    /**
     * Stores URLs in the app's basic preferences under prefixed keys, fetching the preferences
     * object on each call.
     */
    static class UrlsStoreImpl extends UrlsStore {
        private final String KEY_PREFIX;

        static UrlsStoreImpl createUrlsStoreImpl(String prefix) {
            return new UrlsStoreImpl(prefix);
        }

        private UrlsStoreImpl(String prefix) {
            KEY_PREFIX = prefix;
        }

        private String transformKey(String key) {
            return KEY_PREFIX + key;
        }

        private Preferences getPreferences() {
            return Preferences.getBasicPreferences(XLApplicationBase.getContext());
        }

        @Override
        public String getSavedUrlOf(String key, String defUrl) {
            return getPreferences().getString(transformKey(key), defUrl);
        }

        @Override
        public void setSavedUrlOf(String key, String url) {
            XLLog.d(TAG, "setSavedUrlOf: key = " + key + " value = " + url);
            getPreferences().putString(transformKey(key), url);
        }

        @Override
        public void removeSavedUrlOf(String key) {
            XLLog.d(TAG, "removeSavedUrlOf: key = " + key);
            getPreferences().remove(transformKey(key));
        }
    }
}
