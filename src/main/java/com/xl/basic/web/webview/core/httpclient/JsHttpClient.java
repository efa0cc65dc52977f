/*
 * Runs HTTP requests for webview JavaScript. A caller gets a RequestBuilder from newRequest (sent
 * with OkHttp) or newSigRequest (a Volley request handed to a RequestClientBase), configures it,
 * and passes it to addRequestBuilder, which runs executeRequest on a pool thread. Implementations
 * report back through onHandleResponse, which can unwrap an AES-encrypted JSON envelope before the
 * ResponseListener sees it, or through onHandleResponseError, which notifies both listeners.
 * Response bodies may be saved under a JsHttp cache directory, and ResponseDiskCache deletes those
 * files once they are five minutes old, checking at most every 30 seconds.
 */
package com.xl.basic.web.webview.core.httpclient;

import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;

import com.xl.basic.coreutils.application.XLApplicationBase;
import com.xl.basic.coreutils.concurrent.XLThreadPool;
import com.xl.basic.coreutils.crypto.HashUtils;
import com.xl.basic.coreutils.log.XLLog;
import com.xl.basic.coreutils.misc.StringUtil;
import com.xl.basic.network.auth.internal.RequestClientBase;
import com.xl.basic.network.thunderserver.crypto.XLSeverAESUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * HTTP client used by javascript on webview.
 */
public class JsHttpClient {

    public static final String TAG = "JsHttpClient";

    public static final String HEADER_NAME_REFERER = "Referer";
    public static final String HEADER_NAME_COOKIE = "Cookie";
    public static final String HEADER_NAME_USER_AGENT = "User-Agent";

    /**
     * Default request client, copied by addRequestBuilder into any builder that has none of its
     * own; only the signed-request implementation reads it.
     */
    private RequestClientBase mRequestClient;

    public RequestClientBase getRequestClient() {
        return mRequestClient;
    }

    public void setRequestClient(RequestClientBase requestClient) {
        mRequestClient = requestClient;
    }

    /**
     * resultCode is 0 on success and negative on failure (-1 for network, HTTP or decrypt errors,
     * -2 when the request could not be built); responseCode is the HTTP status, 0 when no response
     * arrived, or 999 after a decrypt failure.
     */
    public interface ResponseListener {
        void onResponse(int resultCode, int responseCode, String response);
    }

    /**
     * Gets the path the body was written to (mResponseFile) instead of the body text; errorMessage
     * is empty on a received response.
     */
    public interface ResponseFileListener {
        void onResponseFile(
                int resultCode, int responseCode, String responseFile, String errorMessage);

    }

    /**
     * Collects the URL, method, headers, body, timeout and listeners; subclasses turn them into a
     * real request in executeRequest and feed the outcome to onHandleResponse or
     * onHandleResponseError.
     */
    public static abstract class RequestBuilder {
        public static final int ENCRYPT_TYPE_NONE = 0;
        public static final int ENCRYPT_TYPE_CONTACTS_AES = 1;

        String mUrl;
        String mMethod;
        int mDataEncryptType = ENCRYPT_TYPE_NONE;
        HashMap<String, String> mHeaders = new HashMap<>();
        ResponseListener mResponseListener;
        ResponseFileListener mResponseFileListener;
        String mResponseFile;
        /**
         * Timeout in milliseconds: the OkHttp path uses it for both connect and read, the Volley
         * path as its retry-policy timeout.
         */
        int mTimeout = 30 * 1000;
        String mBodyContent;
        RequestClientBase mRequestClient;

        public RequestClientBase getRequestClient() {
            return mRequestClient;
        }

        public RequestBuilder setRequestClient(RequestClientBase requestClient) {
            mRequestClient = requestClient;
            return this;
        }

        /**
         * Call this before setBodyContent, because encryption happens when the body is set, not
         * when the request is sent.
         */
        public void setDataEncryptType(int dataEncryptType) {
            mDataEncryptType = dataEncryptType;
        }

        public String getUrl() {
            return mUrl;
        }

        /**
         * Set request body. If the data encrypt type is 'ENCRYPT_TYPE_CONTACTS_AES',
         * the request body will be encrypted.
         *
         * @param content Request body content.
         * @return Current builder instance.
         */
        public RequestBuilder setBodyContent(String content) {
            // If encryption throws, mBodyContent keeps whatever it held before (null if never set)
            // and the error is only logged.
            if (mDataEncryptType == ENCRYPT_TYPE_CONTACTS_AES) {
                try {
                    mBodyContent = XLSeverAESUtil.encrypt(content);
                } catch (Exception e) {
                    XLLog.d(TAG, "Encrypt Exception:" + e.getLocalizedMessage());
                }
            } else if (mDataEncryptType == ENCRYPT_TYPE_NONE) {
                mBodyContent = content;
            } else {
                mBodyContent = content;
            }
            return this;
        }

        public boolean hasHeader(String key) {
            return mHeaders.containsKey(key);
        }

        public RequestBuilder addHeader(Map<String, String> headers) {
            mHeaders.putAll(headers);
            return this;
        }

        /**
         * Pairs with an empty or null key or value are dropped silently; the map overload above
         * copies entries without this check.
         */
        public RequestBuilder addHeader(String key, String value) {
            if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(key)) {
                mHeaders.put(key, value);
            }
            return this;
        }

        public RequestBuilder setResponseListener(ResponseListener listener) {
            mResponseListener = listener;
            return this;
        }

        public RequestBuilder setResponseFileListener(ResponseFileListener listener) {
            mResponseFileListener = listener;
            return this;
        }

        public RequestBuilder setTimeout(int timeout) {
            mTimeout = timeout;
            return this;
        }

        public RequestBuilder setUrl(String url) {
            mUrl = url;
            return this;
        }

        public RequestBuilder setMethod(String method) {
            mMethod = method;
            return this;
        }

        public String getResponseFile() {
            return mResponseFile;
        }

        public void setResponseFile(String responseFile) {
            mResponseFile = responseFile;
        }

        @Override
        public String toString() {
            return "RequestBuilder{"
                    + "mUrl='" + mUrl + '\''
                    + ", mMethod='" + mMethod + '\''
                    + ", mDataEncryptType='" + mDataEncryptType + '\''
                    + ", mHeaders=" + mHeaders
                    + ", mTimeout=" + mTimeout
                    + ", mBodyContent='" + mBodyContent + '\''
                    + '}';
        }

        public abstract void executeRequest();

        /**
         * First decrypt data;
         */
        protected void onHandleResponse(int resultCode, int responseCode, String response) {
            // With no text listener nothing is reported here, so a request that only has a file
            // listener gets its result from the implementation directly.
            if (mResponseListener == null) {
                return;
            }
            // The encrypted reply is expected to be a JSON object; only when "ret" is 0 is its
            // "data" string decrypted and passed on. For example {"ret":1,"msg":"x"} is passed
            // through unchanged, and an empty response skips parsing entirely.
            if (mDataEncryptType == ENCRYPT_TYPE_CONTACTS_AES) {
                try {
                    if (!StringUtil.isEmpty(response)) {
                        final JSONObject json = new JSONObject(response);
                        final int ret = json.optInt("ret", -1);
                        if (ret == 0) {
                            final String dataStr = json.optString("data");
                            response = XLSeverAESUtil.decrypt(dataStr);
                        }
                    }
                } catch (Exception e) {
                    XLLog.d(TAG, "Decrypt Exception" + e.getLocalizedMessage());
                    // A body that is not JSON, or data that fails to decrypt, ends here as (-1,
                    // 999, null) instead of the original result.
                    mResponseListener.onResponse(-1, 999, null);
                    return;
                }
                mResponseListener.onResponse(resultCode, responseCode, response);
            } else {
                mResponseListener.onResponse(resultCode, responseCode, response);
            }
        }

        protected void onHandleResponseError(int resultCode, int responseCode, String response,
                String message) {
            if (mResponseListener != null) {
                mResponseListener.onResponse(resultCode, responseCode, response);

            }
            if (mResponseFileListener != null) {
                mResponseFileListener.onResponseFile(
                        resultCode, responseCode, mResponseFile, message);
            }
        }
    }

    /**
     * Gives a name like http_<md5 of url>_<current millis> inside the cache directory; neither the
     * file nor the directory is created here, and two calls for the same URL in the same
     * millisecond get the same name.
     */
    public static File genHttpResponseTmpCacheFile(String url) {
        long uniqValue = System.currentTimeMillis();
        String fileName = "http_" + HashUtils.md5(url) + "_" + uniqValue;
        return new File(getResponseCacheDir(), fileName);
    }

    /**
     * The builder runs on a pool thread, so executeRequest and the listeners it triggers are not
     * on the caller's thread.
     */
    public void addRequestBuilder(final RequestBuilder builder) {
        XLThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (builder.getRequestClient() == null) {
                    builder.setRequestClient(getRequestClient());
                }
                builder.executeRequest();
            }
        });
    }

    public static RequestBuilder newRequest(String url) {
        return JsHttpRequestImpl.newRequest(url);
    }

    public static RequestBuilder newSigRequest(String url) {
        return JsHttpSigRequestImpl.newRequest(url);
    }

    public static File getResponseCacheDir() {
        return ResponseDiskCache.getResponseCacheDir();
    }

    static class ResponseDiskCache {

        private static long sLastCheckTime = 0;

        /**
         * External cache is chosen when storage is mounted or cannot be removed; if the context
         * still returns null, internal cache is used. The JsHttp subdirectory is not created here.
         */
        static File getResponseCacheDir() {
            File parentDir = null;
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    || !Environment.isExternalStorageRemovable()) {
                parentDir = XLApplicationBase.getApplicationContext().getExternalCacheDir();
            }
            if (parentDir == null) {
                parentDir = XLApplicationBase.getApplicationContext().getCacheDir();
            }
            return new File(parentDir, "JsHttp");
        }

        // Deletes stale cached response files, at most once every 30 seconds.
        static void tidyResponseCache() {
            XLThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // A time of 0 means no pass has run yet; otherwise calls within 30 seconds of
                    // the last pass are skipped.
                    if (sLastCheckTime > 0
                            && SystemClock.elapsedRealtime() - sLastCheckTime < 30 * 1000) {
                        return;
                    }
                    sLastCheckTime = SystemClock.elapsedRealtime();
                    tidyResponseCacheImpl();
                }
            });
        }

        /**
         * Synchronized so two pool threads cannot walk and delete in the same directory at once.
         */
        private synchronized static void tidyResponseCacheImpl() {
            File dir = getResponseCacheDir();
            if (dir.exists()) {
                File[] files = dir.listFiles();
                if (files != null && files.length > 0) {
                    long currTime = System.currentTimeMillis();
                    for (File file : files) {
                        // Age comes from wall-clock time against lastModified: a file saved 6
                        // minutes ago (360000 ms > 300000 ms) is deleted, subdirectories are never
                        // touched.
                        if (file.isFile() && currTime - file.lastModified() > 5 * 60 * 1000) {
                            file.delete();
                        }
                    }
                }
            }
        }
    }
}
