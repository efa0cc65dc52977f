package one.library.xlsdk;

/**
 * WeChat Pay and Alipay results that PayUtil forwards from the pay SDK.
 */
public interface PayListener {

    /**
     * Both callbacks share one argument order, so orderData always comes fourth.
     */
    void onWxPay(int errorCode, String info, Object userdata, String orderData, int taskId);

    void onAliPay(int errorCode, String info, Object userdata, String orderData, int taskId);
}
