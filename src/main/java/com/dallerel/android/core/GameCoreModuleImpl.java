/*
 * Static wiring that connects the app's concrete implementations to the GameCoreModule singleton.
 * registerImplements only installs the fetcher. initGameCoreModule sets the store helper, runs
 * module init with that same fetcher and the "teenpatti" network client, registers launch
 * dispatch, initialises XBase auth and adds the games JS API registrar. initOnceOnLaunchUi later
 * refreshes the login token and starts the platform download.
 */
package com.dallerel.android.core;

import android.app.Application;
import android.content.Context;

import com.dallerel.android.core.account.AccountManager;
import com.dallerel.android.core.account.AccountManagerImpl;
import com.dallerel.android.core.deviceid.DeviceUtil;
import com.dallerel.android.core.games.downloader.GameDownloader;
import com.dallerel.android.core.webview.JsApiGamesExt;
import com.dallerel.android.data.local.MmkvHelper;
import com.dallerel.android.launch.LaunchDispatch;
import com.xl.basic.network.ThunderNetworkClient;

import one.library.auth.xbase.XbaseAuth;

public class GameCoreModuleImpl {
    private static boolean isXbaseInited;
    public static void registerImplements() {
        GameCoreModule.getInstance().setImplementsFetcher(Implements.sImpl);
    }

    public static void initGameCoreModule(Application application) {
        // Set before init, so anything reached from init gets MmkvHelper instead of the lazy
        // GameMmkv default.
        GameCoreModule.getInstance().setMmkvFetcher(MmkvHelper.INSTANCE);
        GameCoreModule.getInstance().init(application,
                Implements.sImpl,
                ThunderNetworkClient.getClientOf("teenpatti"));
        LaunchDispatch.INSTANCE.registerDispatch();
        initXBase(application);
        initJsApi();
    }

    private static void initJsApi() {
        // Each call adds a new lambda object, which the duplicate check does not match, so a
        // second call adds the JS API twice per bridge.
        GameCoreModule.getInstance().addJsInterfaceRegister(jsAppBridge -> {
            jsAppBridge.addInterface(new JsApiGamesExt(jsAppBridge));
        });
    }

    public static void initXBase(Context context) {
        // The static flag makes repeat calls return early. It is set before init runs, so a call
        // that throws is not retried.
        if (isXbaseInited) {
            return;
        }
        isXbaseInited = true;
        String xlDeviceId = DeviceUtil.getXLDeviceId();
        XbaseAuth.getInstance().init(context, context.getResources().getString(com.dallerel.android.R.string.app_name),
                xlDeviceId,
                "YOUR_CLIENT_ID",
                "YOUR_CLIENT_SECRET",
                "YOUR_CLIENT_KEY", false);
    }

    public static void initOnceOnLaunchUi() {
        // The token is refreshed only when an account manager exists; the download starts either
        // way.
        if (GameCoreModule.getInstance().getAccountManager() != null) {
            GameCoreModule.getInstance().getAccountManager().refreshLoginToken();
        }
        GameDownloader.INSTANCE.startPlatformDownload();
    }

    /**
     * Fetcher backed by AccountManagerImpl.INSTANCE and the AppHostEnvImpl singleton.
     */
    static class Implements implements ImplementsFetcher {
        static Implements sImpl = new Implements();
        @Override
        public AccountManager getAccountManager() {
            return AccountManagerImpl.INSTANCE;
        }

        @Override
        public IAppHostEnv getAppHostEnv() {
            return AppHostEnvImpl.getInstance();
        }
    }
}
