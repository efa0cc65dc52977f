/*
 * Starts the basic library at app start: it registers implementations, turns logging off, records
 * the build channel, and wires XLAuthHeaders into the network client as header and device-id
 * provider. Reporting, the IP-limit network receiver and the game core module start only in the
 * release process. It also exposes channel lookups that use a fixed flavor channel as fallback.
 */
package com.dallerel.android.xlbasic;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.dallerel.android.app.iplimit.IPLimitUtils;
import com.dallerel.android.core.GameCoreModuleImpl;
import com.xl.basic.appcustom.base.AppCustomBase;
import com.xl.basic.appcustom.impls.teenpatti.TeenpattiInfoManager;
import com.xl.basic.coreutils.android.SysUtil;
import com.xl.basic.coreutils.application.XLApplicationBase;
import com.xl.basic.coreutils.log.XLLog;
import com.xl.basic.network.ThunderNetworkClient;
import com.xl.basic.report.analytics.ThunderReport;
import com.xunlei.analytics.HubbleAgent;

import org.json.JSONObject;

public class XLBasicLibrary {

    public static void configLogOff() {
        XLLog.setLogOff(true);
    }

    public static boolean isLogOff() {
        return !XLLog.shouldLogcat();
    }

    public static void onApplicationCreate(final Application application, boolean releaseProcess) {
        // Stores the application before anything else, so XLApplicationBase.getContext is set for
        // the steps and calls that follow.
        XLApplicationBase.init(application);
        registerImplements();
        configLogOff();
        initBasicInfo();

        initThunderNetwork(application);

        // Runs only when releaseProcess is true; other processes get networking but no reporting,
        // no IP-limit receiver and no game core module.
        if (releaseProcess) {
            initThunderReport();
            IPLimitUtils.registerNetworkReceiver(application);
            initGameCoreModule(application);
        }
    }

    public static void onAttachBaseContext(Context base) {
        // Logging is switched off and implementations are registered here and again in
        // onApplicationCreate, so both entry points leave the same setup.
        configLogOff();
        AppCustomBase.onAttachBaseContext(base);
        registerImplements();
    }

    public static void registerImplements() {
        GameCoreModuleImpl.registerImplements();
    }

    public static String getHubbleDeviceId() {
        return SysUtil.getHubbleDeviceId(XLApplicationBase.getContext());
    }

    public static String getFlavorChannel() {
        return "in_gptoufang2";
    }

    /**
     * Returns the configured channel id, falling back to the flavor channel.
     */
    public static String getChannelId() {
        String channelId = TeenpattiInfoManager.getInstance().getChannelId();
        // A null or empty configured channel falls back to the fixed flavor channel,
        // "in_gptoufang2".
        if (TextUtils.isEmpty(channelId)) {
            channelId = getFlavorChannel();
        }
        return channelId;
    }

    public static boolean isGameRummyOnly() {
        JSONObject extra = TeenpattiInfoManager.getChannelExtra("game");
        // A missing "game" extra and a missing rummy_only key both yield false.
        if (extra != null) {
            return extra.optBoolean("rummy_only", false);
        }
        return false;
    }

    private static void initBasicInfo() {
        TeenpattiInfoManager.getInstance().setBuildConfigChannel(getFlavorChannel());
    }

    public static void initThunderNetwork(Context context) {
        // The same XLAuthHeaders instance serves as device-id provider and header provider.
        // XLAuthClientManager is registered for auth token errors before the config and token
        // refreshes start.
        ThunderNetworkClient.setDeviceIdProvider(XLAuthHeaders.getInstance());
        ThunderNetworkClient.initFor(context, XLAuthHeaders.getInstance());
        ThunderNetworkClient.getClient().authClient().addAuthTokenErrorListener(XLAuthClientManager.getInstance());
        ThunderNetworkClient.refreshApiResolveConfig();
        ThunderNetworkClient.refreshAuthToken(false, true);
    }

    private static void initThunderReport() {
        // 初始化go点
        ThunderReport.init();
        // 初始化hubble
        HubbleAgent.setDebugMode(false);
    }

    private static void initGameCoreModule(final Application application) {
        GameCoreModuleImpl.initGameCoreModule(application);
    }
}
