// Stand-in for the com.xovs.common account/pay SDK, which no registry serves (used by one.library.xlsdk).
// Only the members the code calls. There is no account service here: sign-in answers "no account", pay answers unpaid.
package com.xovs.common.new_ptl.pay;

public interface XLOnPayListener {
    void onWxPay(int errorCode, String info, Object userdata, String orderData, int taskId);

    void onAliPay(int errorCode, String info, Object userdata, String orderData, int taskId);

    void onUpPay(int errorCode, String info, Object userdata, String orderData, int taskId);

    void onGooglePlayBilling(int errorCode, String info, Object userdata, String orderData, int taskId);

    void onCheckUpAndroidPay(int errorCode, String info, Object userdata, String orderData, int taskId);

    void onGetPrice(int errorCode, String info, Object userdata, int commoditytype, String data);

    void onCommonPayOrder(int errorCode, String info, Object userdata, int taskId, String message, String token);

    void onContractOperate(int errorCode, String info, Object userdata, int taskId, XLContractResp data);

    void onQueryContract(int errorCode, String info, Object userdata, int taskId, XLAllContractResp data);
}
