/*
 * Sends a request through OkHttp, using a client derived from the shared VolleyRequestManager
 * client with this builder's timeout. The call is enqueued asynchronously; on a reply the body is
 * read once into memory, optionally written to mResponseFile for the file listener, then decoded
 * to text for onHandleResponse. Build errors and I/O failures go to onHandleResponseError.
 */
package com.xl.basic.web.webview.core.httpclient;

import android.text.TextUtils;

import com.xl.basic.coreutils.io.FileUtil;
import com.xl.basic.network.volley.VolleyRequestManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

class JsHttpRequestImpl extends JsHttpClient.RequestBuilder {

    private static final String TAG = "JsHttpRequestImpl";

    static JsHttpClient.RequestBuilder newRequest(String url) {
        return new JsHttpRequestImpl(url).setMethod("GET");
    }

    private JsHttpRequestImpl(String url) {
        mUrl = url;
    }

    @Override
    public void executeRequest() {
        RequestBody requestBody = null;
        // An empty body string means no body at all, which OkHttp requires for GET and HEAD.
        if (!TextUtils.isEmpty(mBodyContent)) {
            requestBody = RequestBody.create(null, mBodyContent);
        }
        Request.Builder builder = null;
        try {
            // OkHttp throws here for a malformed URL or a body that does not suit the method (for
            // example a body on GET, or none on POST); a null method also throws, and all of these
            // end in the ParameterError report below.
            builder = new Request.Builder().url(mUrl).method(mMethod.toUpperCase(), requestBody);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (builder == null) {
            onHandleResponseError(-2, 0, null, "ParameterError");
            return;
        }
        for (String headerKey : mHeaders.keySet()) {
            try {
                // Each header is tried on its own, so one name or value that OkHttp rejects is
                // skipped without dropping the rest.
                builder.addHeader(headerKey, mHeaders.get(headerKey));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        OkHttpClient httpClient = VolleyRequestManager.getHttpClient()
                .newBuilder()
                .readTimeout(mTimeout, TimeUnit.MILLISECONDS)
                .connectTimeout(mTimeout, TimeUnit.MILLISECONDS)
                .build();
        httpClient.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onHandleResponseError(-1, 0, null, "IOException: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Save file and cache.
                int responseCode = response.code();
                ResponseBody body = response.body();
                byte[] bodyBytes = body != null ? body.bytes() : null;
                // Only status 200 counts as success; 204 or 304, for example, give result -1 while
                // still passing the body on.
                int result = responseCode == 200 ? 0 : -1;
                // The file listener is called before the text listener and even when nothing was
                // saved, in which case the path may be empty or null.
                if (mResponseFileListener != null) {
                    if (body != null && !TextUtils.isEmpty(mResponseFile)) {
                        File saveFile = new File(mResponseFile);
                        if (!saveFile.getParentFile().exists()) {
                            saveFile.getParentFile().mkdirs();
                        }
                        // The body is read once into memory, so both the file and the string
                        // below are made from the same bytes.
                        FileUtil.saveInputStreamToFile(new ByteArrayInputStream(bodyBytes), mResponseFile);
                    }
                    mResponseFileListener.onResponseFile(result, responseCode, mResponseFile, "");
                    // Each file download triggers a throttled sweep of old cached files.
                    JsHttpClient.ResponseDiskCache.tidyResponseCache();
                }
                String resultString = "";
                if (body != null) {
                    MediaType contentType = body.contentType();
                    // The body's declared charset wins, for example text/html; charset=GBK decodes
                    // as GBK; without a content type or charset, UTF-8 is used.
                    Charset charset = contentType != null
                            ? contentType.charset(Charset.forName("UTF-8")) : Charset.forName("UTF-8");
                    resultString = new String(bodyBytes, charset);
                }
                onHandleResponse(result, responseCode, resultString);
            }
        });
    }
}
