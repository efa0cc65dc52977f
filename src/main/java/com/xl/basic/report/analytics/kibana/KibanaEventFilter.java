/*
 * Decides which analytics events pass to the remote report, based on each event's "attribute1"
 * name. On first use, accept loads the event categories from a bundled asset, then the white list
 * and per-category strategy from a cached file in the app's files directory. An event passes if
 * its name is on the white list, or otherwise if the strategy holds true for its category, "a" or
 * "b". Decisions are kept in a small LRU cache that every update method clears. Names on the
 * heartbeat list also trigger a rate-limited heartbeat POST, whose reply can change the interval.
 */
package com.xl.basic.report.analytics.kibana;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.LruCache;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xl.basic.coreutils.android.AndroidUtil;
import com.xl.basic.coreutils.application.XLApplicationBase;
import com.xl.basic.coreutils.concurrent.XLThreadPool;
import com.xl.basic.coreutils.io.FileUtil;
import com.xl.basic.coreutils.log.XLLog;
import com.xl.basic.coreutils.net.NetworkHelper;
import com.xl.basic.network.ThunderNetworkClient;
import com.xl.basic.network.thunderserver.request.AuthApiUri;
import com.xl.basic.network.thunderserver.request.AuthJsonRequestLike;
import com.xl.basic.report.analytics.EventFilter;
import com.xl.basic.report.analytics.StatEvent;

import java.io.File;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KibanaEventFilter implements EventFilter {

    private static final String TAG = "OverseaKibanaReport";

    /**
     * JSON keys shared by the cache file written in saveToCacheImpl and the files read in
     * loadCacheData and loadCategory.
     */
    public static final String EVENTS_STRATEGY = "events_strategy";
    public static final String EVENTS_WHITE = "events_white";
    public static final String EVENTS_CATEGORY = "events_category";

    public static String CONFIG_ASSETS_PATH = "KibanaEventFilter.json";
    public static String CONFIG_CACHE_FILE = "KibanaEventFilter_Cache.json";
    private static final String CATEGORY_HEARTBEATS = "heartbeats";
    private static final String CATEGORY_A = "a";
    private static final String CATEGORY_B = "b";

    /**
     * Shared by all instances and changed at runtime by updateHeartbeatsInterval from the server's
     * "next_delay" reply.
     */
    public static long HEARTBEATS_INTERVAL = TimeUnit.MINUTES.toMillis(5);
    private static final String API_HEARTBEAT_REPORT = "/api/heartbeat/v1/report";

    public static File getConfigCacheDir(boolean createIfNotExist) {
        // Resolves to a "ConfigCache" folder under the app's internal files directory; the folder
        // is created only when asked.
        File configCache = new File(XLApplicationBase.getContext().getFilesDir(), "ConfigCache");
        if (createIfNotExist && !configCache.exists()) {
            configCache.mkdirs();
        }

        return configCache;
    }

    private Set<String> mWhiteList = new CopyOnWriteArraySet<>();
    private Set<String> mHeartbeatList = new CopyOnWriteArraySet<>();
    /**
     * Maps a category name to whether it is accepted, for example {"a": true, "b": false}; when
     * null, no event outside the white list is accepted.
     */
    private JSONObject mStrategy;
    private Set<String> mCategoryAList = new CopyOnWriteArraySet<>();

    /**
     * Holds the last accept decision for up to 16 event names, with the least recently used entry
     * evicted first.
     */
    private LruCache<String, Boolean> mCache = new LruCache<>(16);

    /**
     * Set by checkInit so that the asset and cache files are loaded only on the first accept call.
     */
    private boolean mInited = false;

    /**
     * Time of the last heartbeat in elapsedRealtime milliseconds; 0 means no heartbeat has been
     * sent yet.
     */
    private long mLastHeartbeat = 0;
    static class InstanceHolder {
        static final KibanaEventFilter sInstance = new KibanaEventFilter();
    }

    public static KibanaEventFilter getInstance() {
        return KibanaEventFilter.InstanceHolder.sInstance;
    }

    @Override
    public boolean accept(StatEvent event) {
        // Lazy loading happens here, so an update made before the first accept can be overwritten
        // by the cached file.
        checkInit();


        // The event must be non-null; its "attribute1" value is the name that every list and the
        // cache are keyed on.
        String eventName = (String) event.getExtraData().get("attribute1");
        if (TextUtils.isEmpty(eventName)) {
            return false;
        }

        // 1. check heartbeat
        if (mHeartbeatList.contains(eventName)) {
            // The heartbeat check runs before the cache lookup, so heartbeat names still trigger
            // heartbeats after their decision is cached.
            onHeartbeat(event);
        }

        // 2.cache
        if (mCache.get(eventName) != null) {
            boolean r = mCache.get(eventName);
            XLLog.d(TAG, "KibanaEventFilter accept: " + r + " by cache attribute1 = " + eventName);
            return r;
        }

        // 3. white list filter
        if (mWhiteList.contains(eventName)) {
            mCache.put(eventName, true);
            XLLog.d(TAG, "KibanaEventFilter accept: " + true + " by white list attribute1 = " + eventName);
            return true;
        }


        // 4 category
        String category = categoryOfEvent(eventName);
        // For example, a name that is in the "a" list with strategy {"a": true} is accepted; a
        // name that is in no list falls into "b" and is rejected when "b" is false or missing.
        boolean accept = mStrategy != null ? mStrategy.optBoolean(category, false) : false;
        mCache.put(eventName, accept);
        XLLog.d(TAG, "KibanaEventFilter accept: " + accept + " by category " + category + " attribute1 = " + eventName);
        return accept;
    }

    /**
     * Any name that is not in the "a" list counts as "b", including names that no configuration
     * mentions.
     */
    private String categoryOfEvent(String eventName) {
        if (mCategoryAList.contains(eventName)) {
            return CATEGORY_A;
        }
        return CATEGORY_B;
    }

    /**
     * Clears cached decisions first so that the next accept call uses the new strategy; passing
     * null makes every name outside the white list be rejected.
     */
    public void updateStrategy(JSONObject strategy) {
        mCache.evictAll();
        mStrategy = strategy;
    }

    /**
     * A null array empties the white list, since the clear runs before the null check.
     */
    public void updateWhiteList(JSONArray whiteList) {
        mCache.evictAll();
        mWhiteList.clear();
        if (whiteList != null) {
            for (int i = 0; i < whiteList.length(); i++) {
                String name = whiteList.optString(i);
                if (!TextUtils.isEmpty(name)) {
                    mWhiteList.add(name);
                }
            }
        }
    }

    /**
     * Unlike updateWhiteList, a missing "a" or "heartbeats" array leaves that list as it was
     * instead of clearing it.
     */
    public void updateCategory(JSONObject category) {
        mCache.evictAll();
        JSONArray a = category.optJSONArray(CATEGORY_A);
        if (a != null) {
            mCategoryAList.clear();
            for (int i = 0; i < a.length(); i++) {
                String name = a.optString(i);
                if (!TextUtils.isEmpty(name)) {
                    mCategoryAList.add(name);
                }
            }
        }

        JSONArray heartbeats = category.optJSONArray(CATEGORY_HEARTBEATS);
        if (heartbeats != null) {
            mHeartbeatList.clear();
            for (int i = 0; i < heartbeats.length(); i++) {
                String name = heartbeats.optString(i);
                if (!TextUtils.isEmpty(name)) {
                    mHeartbeatList.add(name);
                }
            }
        }
    }

    /**
     * Writing a file on the main thread is avoided by handing the work to the report thread pool;
     * calls from other threads write at once.
     */
    public void saveToCache() {
        if (AndroidUtil.isCurrentInMainThread()) {
            XLThreadPool.ForReport.execute(new Runnable() {
                @Override
                public void run() {
                    saveToCacheImpl();
                }

            });
        } else {
            saveToCacheImpl();
        }


    }

    /**
     * Stores only the white list and strategy; categories always come from the asset file.
     */
    private void saveToCacheImpl() {
        File cache = new File(getConfigCacheDir(true), CONFIG_CACHE_FILE);

        JSONObject root = new JSONObject();
        JSONArray whiteList = new JSONArray();
        for (String item : mWhiteList) {
            whiteList.put(item);
        }
        // JSON errors are ignored, so the file is still written with whatever keys were added.
        try {
            root.put(EVENTS_WHITE, whiteList);
        } catch (JSONException e) {
        }

        try {
            root.put(EVENTS_STRATEGY, mStrategy);
        } catch (JSONException e) {
        }
        // The file is overwritten as a whole on each save.
        FileUtil.writeFile(cache.getAbsolutePath(), root.toString());
    }

    private void checkInit() {
        if (mInited) {
            return;
        }
        // The flag is set before loading, so a failed or empty load is not retried.
        mInited = true;

        // Categories load first and the cached file second; each step clears the decision cache.
        loadCategory();
        loadCacheData();
    }

    private void loadCacheData() {
        File cache = new File(getConfigCacheDir(true), CONFIG_CACHE_FILE);
        String raw = FileUtil.readFileAsText(cache, "UTF-8");
        // A missing, empty or unparsable cache file leaves the white list and strategy unchanged.
        if (TextUtils.isEmpty(raw)) {
            return;
        }

        JSONObject json = null;
        try {
            json = new JSONObject(raw);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (json == null) {
            return;
        }
        // A cache file without a strategy object sets mStrategy to null, so only white-listed
        // names are accepted.
        updateStrategy(json.optJSONObject(EVENTS_STRATEGY));

        updateWhiteList(json.optJSONArray(EVENTS_WHITE));
    }

    private void loadCategory() {
        // Read from the app's bundled assets rather than from the cache directory.
        String raw = FileUtil.readFileFromAssets(CONFIG_ASSETS_PATH);
        if (TextUtils.isEmpty(raw)) {
            return;
        }

        JSONObject json = null;
        try {
            json = new JSONObject(raw);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (json == null) {
            return;
        }

        JSONObject category = json.optJSONObject(EVENTS_CATEGORY);
        if (category == null) {
            return;
        }
        updateCategory(category);
    }


    private void onHeartbeat(StatEvent event) {
        String eventName = (String) event.getExtraData().get("attribute1");
        if (TextUtils.isEmpty(eventName)) {
            return;
        }

        // The first heartbeat name seen counts as a full interval already elapsed, so it fires at
        // once.
        long time = mLastHeartbeat == 0 ? HEARTBEATS_INTERVAL : SystemClock.elapsedRealtime() - mLastHeartbeat;
        if (time >= HEARTBEATS_INTERVAL) {
            doHeartBeat(eventName);
        }
    }

    /**
     * Values under 2 seconds fall back to 5 minutes; for example "next_delay" 1 gives 1,000 ms and
     * becomes 300,000 ms, while 600 gives 600,000 ms.
     */
    private void updateHeartbeatsInterval(long interval) {
        if (interval < TimeUnit.SECONDS.toMillis(2)) {
            interval = TimeUnit.MINUTES.toMillis(5);
        }
        HEARTBEATS_INTERVAL = interval;
        XLLog.d(TAG, "[OverseaKibanaReport] updateHeartbeatsInterval: " + interval);
    }

    private void doHeartBeat(String eventName) {
        // The timestamp is set before the request is sent, so the next heartbeat waits a full
        // interval whether or not this one succeeds.
        mLastHeartbeat = SystemClock.elapsedRealtime();

        XLLog.d(TAG, "doHeartBeat: cause = " + eventName);


        final AuthApiUri uri = new AuthApiUri(API_HEARTBEAT_REPORT);
        AuthJsonRequestLike request = new AuthJsonRequestLike(Request.Method.POST, uri,
                "{}",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        XLLog.v(TAG, "[OverseaKibanaReport] doHeartBeat onResponse: " + response);

                        // The interval changes only when "ret" is 0 and "data" holds a positive
                        // "next_delay" in seconds; errors keep the current interval.
                        if (response.optInt("ret", -1) == 0) {
                            JSONObject data = response.optJSONObject("data");
                            if (data != null) {
                                long delay = data.optLong("next_delay", 0);

                                if (delay > 0) {
                                    updateHeartbeatsInterval(TimeUnit.SECONDS.toMillis(delay));
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                XLLog.v(TAG, "[OverseaKibanaReport] doHeartBeat onErrorResponse: " + error);

            }
        });

        Context context = XLApplicationBase.getApplicationContext();
        String networkAlias = NetworkHelper.getCurrentNetworkAlias(context);
        request.putHeader("Network-Alias", networkAlias);
        request.setShouldCache(false);
        // A 10,000 ms timeout with 0 retries and a backoff multiplier of 1.0, so a slow or failed
        // heartbeat is not resent until the next trigger.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));

        ThunderNetworkClient.add(request);
    }
}
