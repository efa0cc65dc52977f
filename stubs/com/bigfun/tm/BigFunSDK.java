/*
 * Stand-in for the BigFun billing SDK (com.bigfun.tm): no registry serves it, and its only work is
 * talking to the vendor's pay service. It opens no pay page and calls nothing outside; every
 * recharge is answered unpaid, unless a test's own call to setPaidForTest(true) says otherwise.
 * Members are the ones the app calls (BigFunLog, com.dallerel.android.pay.BigFunUtil).
 */
package com.bigfun.tm;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

public final class BigFunSDK {

    /** Debug logging of the SDK; set by init. */
    public static boolean isDebug = false;

    private static boolean sPaidForTest = false;

    private BigFunSDK() {
    }

    /** The result of one recharge. */
    public interface PayCallback {
        void onPayResult(boolean paid, String message);
    }

    public static void init(Application application, boolean debug) {
        isDebug = debug;
    }

    /** Answers the order at once: unpaid, unless a test set it paid. */
    public static void recharge(Activity activity, String orderId, PayCallback callback) {
        boolean paid = sPaidForTest;
        callback.onPayResult(paid, paid ? "paid" : "unpaid");
    }

    /** The SDK's pay page reports through the host's activity results; the stand-in has none. */
    public static void onActivityResult(int requestCode, Intent data) {
    }

    /** For tests only: makes the following recharges answer paid (true) or unpaid (false). */
    public static void setPaidForTest(boolean paid) {
        sPaidForTest = paid;
    }
}
