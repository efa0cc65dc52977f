// Stand-in for Fast Android Networking's Rx2AndroidNetworking (com.amitshekhar.android:rx2-android-networking),
// which no registry here serves. It builds a multipart upload and hands it to OkHttp, so the request
// really goes out when the Single is subscribed; the body is parsed with the Gson parser set on
// AndroidNetworking. Failures end the Single with an ANError (see there for its codes).
package com.rx2androidnetworking;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.internal.InternalNetworking;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Map;

import io.reactivex.Single;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class Rx2AndroidNetworking {

    private Rx2AndroidNetworking() {
    }

    /** Starts a multipart POST to {@code url}. */
    public static MultiPartBuilder upload(String url) {
        return new MultiPartBuilder(url);
    }

    public static final class MultiPartBuilder {
        private String mUrl;
        private OkHttpClient mClient;
        private final MultipartBody.Builder mBody = new MultipartBody.Builder().setType(MultipartBody.FORM);

        MultiPartBuilder(String url) {
            mUrl = url;
        }

        /** The client the request runs on; without one, the shared client of InternalNetworking. */
        public MultiPartBuilder setOkHttpClient(OkHttpClient client) {
            mClient = client;
            return this;
        }

        /** Each field of {@code params} (as the parser writes it) fills the {name} place holder of the URL. */
        public MultiPartBuilder addPathParameter(Object params) {
            JsonElement tree = AndroidNetworking.getParserFactory().getGson().toJsonTree(params);
            if (tree.isJsonObject()) {
                JsonObject fields = tree.getAsJsonObject();
                for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                    if (field.getValue().isJsonPrimitive()) {
                        mUrl = mUrl.replace("{" + field.getKey() + "}", field.getValue().getAsString());
                    }
                }
            }
            return this;
        }

        public MultiPartBuilder addMultipartParameter(String key, String value) {
            mBody.addFormDataPart(key, value);
            return this;
        }

        public MultiPartBuilder addMultipartFile(String key, File file) {
            String type = URLConnection.guessContentTypeFromName(file.getName());
            MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
            mBody.addFormDataPart(key, file.getName(), RequestBody.create(mediaType, file));
            return this;
        }

        public Rx2ANRequest build() {
            Request request = new Request.Builder().url(mUrl).post(mBody.build()).build();
            return new Rx2ANRequest(mClient != null ? mClient : InternalNetworking.getClient(), request);
        }
    }

    public static final class Rx2ANRequest {
        private final OkHttpClient mClient;
        private final Request mRequest;

        Rx2ANRequest(OkHttpClient client, Request request) {
            mClient = client;
            mRequest = request;
        }

        /** Sends the request on subscription (on the subscribing thread) and parses the body into {@code type}. */
        public <T> Single<T> getObjectSingle(Class<T> type) {
            return Single.create(emitter -> {
                Call call = mClient.newCall(mRequest);
                emitter.setCancellable(call::cancel);
                Response response;
                try {
                    response = call.execute();
                } catch (IOException e) {
                    String detail = call.isCanceled() ? "requestCancelledError" : "connectionError";
                    emitter.tryOnError(new ANError(0, detail, e));
                    return;
                }
                try (ResponseBody body = response.body()) {
                    String text = body != null ? body.string() : "";
                    if (!response.isSuccessful()) {
                        // The body read above is dropped, while the library's ANError also keeps
                        // it as the error body.
                        emitter.tryOnError(new ANError(response.code(), "responseFromServerError", null));
                        return;
                    }
                    T result;
                    try {
                        Gson gson = AndroidNetworking.getParserFactory().getGson();
                        result = gson.fromJson(text, type);
                    } catch (RuntimeException e) {
                        emitter.tryOnError(new ANError(response.code(), "parseError", e));
                        return;
                    }
                    if (result == null) {
                        emitter.tryOnError(new ANError(response.code(), "parseError", null));
                    } else {
                        emitter.onSuccess(result);
                    }
                } catch (IOException e) {
                    emitter.tryOnError(new ANError(response.code(), "connectionError", e));
                }
            });
        }
    }
}
