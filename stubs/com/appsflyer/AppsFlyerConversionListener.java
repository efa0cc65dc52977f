// Stand-in for AppsFlyer's AppsFlyerConversionListener (AppsFlyer SDK 5.x; its servers cannot be
// reached here): receives install attribution data. The stand-in AppsFlyerLib has no attribution
// server to ask, so it calls none of these.
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String error);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String error);
}
