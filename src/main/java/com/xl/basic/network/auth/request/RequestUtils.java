/*
 * Static request helpers. One logs how long response delivery took, noting whether it ran on the
 * main thread. The others map between HTTP method names and Volley's Request.Method codes in both
 * directions.
 */
package com.xl.basic.network.auth.request;

import android.os.SystemClock;

import com.android.volley.Request;
import com.xl.basic.coreutils.android.AndroidUtil;
import com.xl.basic.coreutils.log.XLLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RequestUtils {

    private static Map<String, Integer> sMethods = null;

    public static void logDeliverResponseCostTime(String url, long responseStartTime) {
        long deliverResponseCostTime = SystemClock.elapsedRealtime() - responseStartTime;
        boolean inMainThread = AndroidUtil.isCurrentInMainThread();
        // Every non-negative duration is logged at warning level, including 0 ms.
        if (deliverResponseCostTime >= 0) {
            XLLog.w("BaseRequest", (inMainThread ? "In main thread " : "")
                    + "deliverResponse costTime:" + deliverResponseCostTime + "ms, url = " + url);
        }
    }

    public static int methodOf(String methodName) {
        return methodOf(methodName, Request.Method.GET);
    }

    public static int methodOf(String methodName, int defaultMethod) {
        // The name is upper-cased, so "post" maps to POST. An unknown name returns defaultMethod,
        // and a null name throws.
        methodName = methodName.toUpperCase();
        // The lookup table is built on the first call and wrapped as unmodifiable.
        if (sMethods == null) {
            sMethods = Collections.unmodifiableMap(getMethods());
        }
        Integer method = sMethods.get(methodName);
        if (method != null) {
            return method;
        }
        return defaultMethod;
    }

    private static Map<String, Integer> getMethods() {
        Map<String, Integer> methods = new HashMap<>();
        methods.put("GET", Request.Method.GET);
        methods.put("POST", Request.Method.POST);
        methods.put("PUT", Request.Method.PUT);
        methods.put("DELETE", Request.Method.DELETE);
        methods.put("HEAD", Request.Method.HEAD);
        methods.put("OPTIONS", Request.Method.OPTIONS);
        methods.put("TRACE", Request.Method.TRACE);
        methods.put("PATCH", Request.Method.PATCH);
        return methods;
    }

    public static String methodNameOf(int method) {
        // Only five methods have names. OPTIONS, TRACE, PATCH and unknown codes give "", and
        // SigRequestImpl then puts that empty name into its SignatureData.
        switch (method) {
            case Request.Method.GET:
                return "GET";
            case Request.Method.POST:
                return "POST";
            case Request.Method.PUT:
                return "PUT";
            case Request.Method.DELETE:
                return "DELETE";
            case Request.Method.HEAD:
                return "HEAD";
        }
        return "";
    }

}
