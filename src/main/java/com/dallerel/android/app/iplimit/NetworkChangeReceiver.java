package com.dallerel.android.app.iplimit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xl.basic.coreutils.net.NetworkHelper;

/**
 * Registered by {@link IPLimitUtils#registerNetworkReceiver}: asks the server again whether the
 * client IP is forbidden each time connectivity changes and a network is up.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs on every connectivity broadcast; when no network is up, no check is made.
        if (NetworkHelper.isNetworkAvailable(context)) {
            IPLimitUtils.triggerCheckIp();
        }
    }
}
