/*
 * Adds a signature parameter to GET and POST requests before they are sent. The request's own
 * parameters (query values, form fields or top-level JSON keys) are gathered as "name=value"
 * strings. These strings are sorted, joined with "&", followed by the handler's sign key, and
 * hashed by the handler. The resulting hash is added under the configured sign field name: as a
 * query parameter for GET, as an extra form field for form and empty POST bodies, or as a new JSON
 * key for JSON bodies. Other methods, and POST bodies that are neither form nor JSON, pass through
 * unsigned.
 */
package one.library.network.interceptor;

import android.text.TextUtils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;

import one.library.network.OneNetwork;
import one.library.network.util.OneNetworkField;

import org.json.JSONObject;

public class ApiSignInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request oldRequest = chain.request();
        List<String> paramsList = new ArrayList<>();
        if ("GET".equalsIgnoreCase(oldRequest.method())) {
            //get请求
            HttpUrl oldUrl = oldRequest.url();
            Set<String> paramNames = oldUrl.queryParameterNames();
            for (String name : paramNames) {
                // A parameter repeated in the query contributes one entry per value, so "?a=1&a=2"
                // adds both "a=1" and "a=2".
                if (oldUrl.queryParameterValues(name) != null) {
                    for (String value : oldUrl.queryParameterValues(name)) {
                        addToParamsList(paramsList, name, value);
                    }
                }
            }
            // The signature is computed before it is added, so the sign parameter itself is never
            // part of the signed string.
            String sign = getSign(paramsList);
            //将sign添加到参数列表上
            HttpUrl newUrl = oldUrl.newBuilder()
                    .addQueryParameter(getSignField(), sign)
                    .build();
            //生成新的request
            Request newRequest = oldRequest.newBuilder().url(newUrl).build();
            return chain.proceed(newRequest);
        }
        //post(目前只处理FormBody和JSON的参数)
        if ("POST".equalsIgnoreCase(oldRequest.method())) {
            // paramsList is still empty here, so a POST without a body is signed over the sign key
            // alone.
            RequestBody body = oldRequest.body();
            FormBody newFormBody = null;
            if (body == null) {
                //生成newFormBody
                newFormBody = new FormBody.Builder()
                        .add(getSignField(), getSign(paramsList))
                        .build();
            } else if (body instanceof FormBody) {
                FormBody oldFormBody = (FormBody) body;
                for (int i = 0; i < oldFormBody.size(); i++) {
                    // Form fields are read in their decoded form, as FormBody.value returns them.
                    addToParamsList(paramsList, oldFormBody.name(i), oldFormBody.value(i));
                }
                //生成FromBody
                newFormBody = new FormBody.Builder()
                        .add(getSignField(), getSign(paramsList))
                        .build();
            } else {
                final MediaType mediaType = body.contentType();
                // Only a subtype of exactly "json" is signed; for any other body type the request
                // is sent unchanged.
                if (mediaType == null || !"json".equals(mediaType.subtype())) {
                    return chain.proceed(oldRequest);
                }
                final String newBodyJson;
                RequestBody jsonBody;
                try {
                    Buffer buffer = new Buffer();
                    body.writeTo(buffer);
                    // Reading and writing both use the platform default charset rather than the
                    // body's declared charset.
                    String postJson = buffer.readString(Charset.defaultCharset());
                    final JSONObject jsonObject = new JSONObject(postJson);
                    Iterator<String> iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String temp = iterator.next();
                        // Only top-level keys are collected; a nested object or array contributes
                        // its JSON text as the value.
                        addToParamsList(paramsList, temp, jsonObject.get(temp));
                    }
                    // The sign is placed into the same JSON object after it is computed, so it is
                    // not included in its own input.
                    jsonObject.put(getSignField(), getSign(paramsList));
                    newBodyJson = jsonObject.toString();
                    jsonBody = new RequestBody() {
                        @Override
                        public long contentLength() throws IOException {
                            // This is the byte count in the same charset used by writeTo.
                            return newBodyJson.getBytes(Charset.defaultCharset()).length;
                        }

                        @Override
                        public MediaType contentType() {
                            return mediaType;
                        }

                        @Override
                        public void writeTo(BufferedSink bufferedSink) throws IOException {
                            bufferedSink.writeString(newBodyJson, Charset.defaultCharset());
                        }
                    };
                } catch (Exception e) {
                    // When the body cannot be read or parsed, jsonBody stays null and newFormBody
                    // is also null, so control falls through to sending the original request.
                    jsonBody = null;
                    e.printStackTrace();
                }
                if (jsonBody != null) {
                    Request newRequest = oldRequest.newBuilder().post(jsonBody).build();
                    return chain.proceed(newRequest);
                }
            }

            if (newFormBody != null) {
                // For form posts the new body is the original form bytes followed by "&" and the
                // sign field; for a missing body it is just the sign field.
                RequestBody requestBody = copyBody(body, newFormBody);
                Request newRequest = oldRequest.newBuilder().post(requestBody).build();
                return chain.proceed(newRequest);
            }
        }
        return chain.proceed(oldRequest);
    }

    private String getSignField() {
        // Falls back to the field name "sign" when the handler supplies none.
        String signField = OneNetwork.getInstance().getNetworkHandler().getFieldString(OneNetworkField.SIGN_FIELD);
        if (!TextUtils.isEmpty(signField)) {
            return signField;
        }
        return "sign";
    }

    /**
     * 将一个“名-值”对加入到paramsList中
     */
    private void addToParamsList(List<String> paramsList, String name, Object value) {
        // A null value becomes "name=" with nothing after the equals sign.
        if (value == null) {
            paramsList.add(name + "=");
        } else if (value instanceof Double) {
            Double valueD = ((Double) value);
            int valueI = valueD.intValue();
            //整数值的Double去掉小数部分
            if (valueI == valueD) {
                paramsList.add(name + "=" + valueI);
            } else {
                paramsList.add(name + "=" + value);
            }
        } else {
            paramsList.add(name + "=" + value);
        }
    }


    /**
     * 重新包装RequestBody
     */
    private static RequestBody copyBody(RequestBody oldBody, RequestBody newBody) {
        // With no original body the sign-only body is returned as is; otherwise the wrapper keeps
        // the original content type.
        return (oldBody != null) ? new RequestBody() {
            @Override
            public MediaType contentType() {
                return oldBody.contentType();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // An empty original body is not followed by "&", so the output never starts with a
                // separator.
                if (oldBody.contentLength() > 0) {
                    oldBody.writeTo(sink);
                    //向RequestBody再加多一个"&"
                    sink.writeByte('&');
                }
                newBody.writeTo(sink);
            }

            @Override
            public long contentLength() throws IOException {
                // Must agree with writeTo: an original of "a=1" (3 bytes) plus "sign=x" (6 bytes)
                // gives 3 + 1 + 6 = 10.
                return oldBody.contentLength() > 0 ? (oldBody.contentLength() + 1 + newBody.contentLength()) : (newBody.contentLength());
            }
        } : newBody;
    }

    /**
     * 生成签名
     */
    private static String getSign(List<String> params) {
        if (params == null) {
            return "";
        }
        // Sorts the caller's list in place, comparing whole "name=value" strings, so "b=2" and
        // "a=1" sort to "a=1", "b=2".
        Collections.sort(params);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < params.size(); i++) {
            sb.append(params.get(i));
            if (i != params.size() - 1) {
                sb.append("&");
            }
        }
        // A separator is added only after at least one parameter: ["a=1","b=2"] gives "a=1&b=2&"
        // followed by the key, and an empty list gives the key alone.
        if (sb.length() > 0) {
            sb.append("&");
        }
        String signKey = OneNetwork.getInstance().getNetworkHandler().getFieldString(OneNetworkField.SIGN_ID);
        sb.append(signKey);
        String sign = OneNetwork.getInstance().getNetworkHandler().apiSignHash(sb.toString());
        // A null hash from the handler is sent as an empty sign value.
        return sign == null ? "" : sign;
    }
}
