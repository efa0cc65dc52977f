// Stand-in for the com.xovs.common account/pay SDK, which no registry serves (used by one.library.xlsdk).
// Only the members the code calls. There is no account service here: sign-in answers "no account", pay answers unpaid.
package com.xovs.common.new_ptl.pay;

import android.content.Context;

import com.xovs.common.new_ptl.pay.param.XLAlipayParam;
import com.xovs.common.new_ptl.pay.param.XLWxPayParam;

import java.util.ArrayList;
import java.util.List;

/**
 * The pay entry point. Every pay request is answered at once to the attached listeners with
 * UNPAID; nothing is charged and nothing goes out to a server.
 */
public class XLPayUtil {
    /** Any code but 0 means the pay did not go through. */
    public static final int UNPAID = -1;
    private static final String UNPAID_INFO = "unpaid (stand-in)";

    private static XLPayUtil instance;
    private final List<XLOnPayListener> listeners = new ArrayList<>();
    private int nextTaskId = 1;

    public static synchronized XLPayUtil getInstance() {
        if (instance == null) {
            instance = new XLPayUtil();
        }
        return instance;
    }

    public void init(Context context, int appId, String imei, String deviceId, String appVersion, boolean debug) {
    }

    public void attachListener(XLOnPayListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void detachListener(XLOnPayListener listener) {
        listeners.remove(listener);
    }

    public void userWxPay(XLWxPayParam param, String userdata) {
        int taskId = nextTaskId++;
        for (XLOnPayListener listener : new ArrayList<>(listeners)) {
            listener.onWxPay(UNPAID, UNPAID_INFO, userdata, "", taskId);
        }
    }

    public void userAliPay(XLAlipayParam param, String userdata) {
        int taskId = nextTaskId++;
        for (XLOnPayListener listener : new ArrayList<>(listeners)) {
            listener.onAliPay(UNPAID, UNPAID_INFO, userdata, "", taskId);
        }
    }

    /** WeChat's own result for a pay; none was started here, so it is dropped. */
    public void acceptWxPayResult(int taskId, int result) {
    }
}
