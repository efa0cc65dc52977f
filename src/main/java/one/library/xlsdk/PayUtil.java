/*
 * Routes WeChat Pay and Alipay requests to the XLPayUtil SDK and hands their results back to one
 * PayListener. getInstance creates the single PayUtil lazily. init stores the debug flag and
 * starts the pay SDK with the account SDK's device id. attachListener stores the caller's listener
 * and registers the fixed mXLOnPayListener adapter with the SDK, and detachListener removes that
 * same adapter. The adapter forwards only onWxPay and onAliPay while mPayListener is set.
 */
package one.library.xlsdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.xovs.common.new_ptl.member.XLUserUtil;
import com.xovs.common.new_ptl.pay.XLAllContractResp;
import com.xovs.common.new_ptl.pay.XLContractResp;
import com.xovs.common.new_ptl.pay.XLOnPayListener;
import com.xovs.common.new_ptl.pay.XLPayUtil;
import com.xovs.common.new_ptl.pay.param.XLAlipayParam;
import com.xovs.common.new_ptl.pay.param.XLWxPayParam;

/**
 * Pay支付
 */

public class PayUtil {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static PayUtil mInstance;
    /**
     * Static, so the flag set by init applies to every logging call, whichever instance made it.
     */
    private static boolean DEBUG = false;

    private PayUtil() {
    }

    public static PayUtil getInstance() {
        if (mInstance == null) {
            mInstance = new PayUtil();
        }
        return mInstance;
    }

    public void init(Context context, int appId, String appVersion,String imei, boolean debug) {
        DEBUG = debug;
        // The device id comes from the account SDK singleton through AccountManager.getDeviceId,
        // not from the caller.
        XLPayUtil.getInstance().init(context, appId, imei,AccountManager.getDeviceId(), appVersion, false);
    }

    public void attachListener(final PayListener payListener) {
        // Only one PayListener is kept. A second attach replaces the first, and the same adapter
        // object is registered again with the SDK.
        mPayListener = payListener;
        XLPayUtil.getInstance().attachListener(mXLOnPayListener);
    }

    public void detachListener(){
        mPayListener = null;
        // The listener is cleared before detaching, so a callback that arrives during detach finds
        // null and is dropped.
        XLPayUtil.getInstance().detachListener(mXLOnPayListener);
    }

    PayListener mPayListener;

    /**
     * One adapter instance serves attach and detach alike, so detachListener can remove exactly
     * what attachListener added. Only WeChat and Alipay results are forwarded. The other callbacks
     * are empty.
     */
    XLOnPayListener mXLOnPayListener = new XLOnPayListener() {

        @Override
        public void onWxPay(int errorCode, String info, Object userdata, String orderData, int taskId) {
            if (mPayListener != null) {
                mPayListener.onWxPay(errorCode, info, userdata, orderData, taskId);
            }
        }

        @Override
        public void onAliPay(int errorCode, String info, Object userdata, String orderData, int taskId) {
            if (mPayListener != null) {
                mPayListener.onAliPay(errorCode, info, userdata, orderData, taskId);
            }
        }

        @Override
        public void onUpPay(int errorCode, String info, Object userdata, String orderData, int taskId) {

        }

        @Override
        public void onGooglePlayBilling(int errorCode, String info, Object userdata, String orderData, int taskId) {

        }

        @Override
        public void onCheckUpAndroidPay(int errorCode, String info, Object userdata, String orderData, int taskId) {

        }

        @Override
        public void onGetPrice(int errorCode, String info, Object userdata, int commoditytype, String data) {

        }

        @Override
        public void onCommonPayOrder(int errorCode, String info, Object userdata, int taskId, String message, String token) {

        }

        @Override
        public void onContractOperate(int errorCode, String info, Object userdata, int taskId, XLContractResp data) {

        }

        @Override
        public void onQueryContract(int errorCode, String info, Object userdata, int taskId, XLAllContractResp data) {

        }
    };

    public void userWxPay(String appId, String bizNo, long userId,
                          String sessionId, int num) {
        XLWxPayParam paramIn = new XLWxPayParam();
        paramIn.mAppId = appId;
        paramIn.mBizNo = bizNo;
        paramIn.mUserId = userId;
        paramIn.mSessionId = sessionId;
        // mActPay is always true. The scene string "sence-wx-pay" labels this request type for the
        // SDK.
        paramIn.mActPay = true;
        paramIn.mNum = num;
        XLPayUtil.getInstance().userWxPay(paramIn, "sence-wx-pay");
    }

    public void userAliPay(String bizNo, long userId,
                           String sessionId, Activity activity, int num) {
        XLAlipayParam paramIn = new XLAlipayParam();
        paramIn.mBizNo = bizNo;
        paramIn.mUserId = userId;
        paramIn.mSessionId = sessionId;
        paramIn.mActivity = activity;
        paramIn.mActPay = true;
        paramIn.mNum = num;
        // Alipay needs the Activity, and the fixed mNeedLoading value of 1 goes to the SDK with
        // it.
        paramIn.mNeedLoading = 1;
        XLPayUtil.getInstance().userAliPay(paramIn, "sence-ali-pay");
    }

    // 微信支付
    public void acceptWxPayResult(int type, int result) {
        if (DEBUG) {
            // The type argument is logged under the label taskId.
            Log.d("PayUtil", String.format("acceptWxPayResult -> taskId: %d, code: %d", type, result));
        }
        XLPayUtil.getInstance().acceptWxPayResult(type, result);
    }

    public void acceptWxCode(int errcode, String wxcode, int taskid) {

        if (DEBUG) {
            Log.d("PayUtil", String.format("acceptWxCode -> result: %d, wxCode: %s, taskId: %d", errcode, wxcode, taskid));
        }

        // The WeChat auth code goes to the account SDK, XLUserUtil, not to XLPayUtil.
        XLUserUtil.getInstance().acceptWxCode(errcode, wxcode, taskid);
    }
}
