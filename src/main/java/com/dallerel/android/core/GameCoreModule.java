/*
 * A process-wide module that holds what the game core depends on: an ImplementsFetcher for account
 * and host-environment access, a key-value store fetcher, a network client and a list of JS bridge
 * registrars. Hosts call init or the setters before use. The getters fall back to defaults when
 * nothing was set, except account access, which needs the fetcher. The module also forwards
 * activity results to the login manager and passes JS interface registration on to every added
 * registrar.
 */
package com.dallerel.android.core;

import android.content.Context;
import android.content.Intent;

import com.dallerel.android.core.account.AccountManager;
import com.dallerel.android.core.games.webview.custom.JsInterfaceRegister;
import com.dallerel.android.core.mmkv.GameMmkv;
import com.dallerel.android.core.mmkv.MmkvFetcher;
import com.dallerel.android.core.report.TeenpattiReport;
import com.dallerel.android.xlbasic.AppBasicInfo;
import com.xl.basic.appcustom.impls.teenpatti.TeenpattiInfoManager;
import com.xl.basic.coreutils.application.XLApplicationBase;
import com.xl.basic.network.ThunderNetworkClient;
import com.xl.basic.network.thunderserver.request.ClientRequestManager;
import com.xl.basic.web.webview.core.JsAppBridge;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Description: 动态库模块，提供参数入口
 */
public class GameCoreModule implements ImplementsFetcher, JsInterfaceRegister {

    private ImplementsFetcher mImplementsFetcher;
    private MmkvFetcher mmkvFetcher;
    private ClientRequestManager networkClient;
    /**
     * Copy-on-write list, so registration iterates a snapshot even if registrars are added or
     * removed from other threads or from inside a callback.
     */
    private CopyOnWriteArrayList<JsInterfaceRegister> mJsInterfaceRegisters = new CopyOnWriteArrayList<>();

    /**
     * Runs when the holder class first loads, on the first getInstance call, and publishes this
     * instance as a global object keyed by its class.
     */
    private GameCoreModule() {
        XLApplicationBase.getInstance().putGlobalObject(GameCoreModule.class, this);
    }

    public static GameCoreModule getInstance() {
        return GameCoreModule.InstanceHolder.sInstance;
    }

    /**
     * The fetcher and client are stored before the version info is pushed to TeenpattiInfoManager
     * and the report is initialised. A null manager leaves any earlier client in place, and the
     * context argument is not used.
     */
    public void init (Context context,
                      ImplementsFetcher implementsFetcher,
                      ClientRequestManager manager) {
        mImplementsFetcher = implementsFetcher;
        setNetworkClient(manager);
        // Version name and code come from AppBasicInfo through GameCoreInfoImpl.
        TeenpattiInfoManager.getInstance().setGameCoreVersionName(getGameCoreInfo().getVersionName());
        TeenpattiInfoManager.getInstance().setGameCoreVersionCode(getGameCoreInfo().getVersionCode());
        TeenpattiReport.INSTANCE.init();
    }

    public IGameCoreInfo getGameCoreInfo () {
        return GameCoreInfoImpl.sDefault;
    }

    /**
     * Lazy default: the first call without a prior setMmkvFetcher stores GameMmkv.INSTANCE.
     */
    public MmkvFetcher getMmkvFetcher() {
        if (mmkvFetcher == null) {
            mmkvFetcher = GameMmkv.INSTANCE;
        }
        return mmkvFetcher;
    }

    /**
     * Null is ignored, so a stored fetcher can be replaced but not cleared.
     */
    public void setMmkvFetcher(MmkvFetcher mmkvFetcher) {
        if (mmkvFetcher == null) {
            return;
        }
        this.mmkvFetcher = mmkvFetcher;
    }

    /**
     * Without a set client, each call asks ThunderNetworkClient for the "teenpatti" client;
     * nothing is cached.
     */
    public ClientRequestManager getNetworkClient() {
        return networkClient == null ?
                ThunderNetworkClient.getClientOf("teenpatti") : networkClient;
    }

    public void setNetworkClient(ClientRequestManager client) {
        if (client == null) {
            return;
        }
        this.networkClient = client;
    }

    public void setImplementsFetcher(ImplementsFetcher implementsFetcher) {
        mImplementsFetcher = implementsFetcher;
    }

    @Override
    public AccountManager getAccountManager() {
        // Needs the fetcher from init or setImplementsFetcher; before either runs,
        // mImplementsFetcher is null and this call throws.
        return mImplementsFetcher.getAccountManager();
    }

    @Override
    public IAppHostEnv getAppHostEnv() {
        IAppHostEnv hostEnv = mImplementsFetcher.getAppHostEnv();
        // A null host environment is replaced by sEmpty, which reports "en" and no web debugging.
        return (hostEnv != null) ? hostEnv : IAppHostEnvImpl.sEmpty;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Skipped when no account manager is available.
        if (getAccountManager() != null)
            getAccountManager().getLoginManager().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRegisterJsInterface(JsAppBridge jsAppBridge) {
        for (JsInterfaceRegister register : mJsInterfaceRegisters) {
            register.onRegisterJsInterface(jsAppBridge);
        }
    }

    /**
     * 添加 JS 桥接注册者
     */
    public void addJsInterfaceRegister(JsInterfaceRegister register) {
        if (register == null) return;
        // A registrar already present, judged by equals, is not added twice.
        if (!mJsInterfaceRegisters.contains(register)) {
            mJsInterfaceRegisters.add(register);
        }
    }

    /**
     * 删除 JS 桥接注册者
     */
    public void removeJsInterfaceRegister(JsInterfaceRegister register) {
        if (register == null) return;
        mJsInterfaceRegisters.remove(register);
    }

    /**
     * Fallback environment for when the fetcher supplies none.
     */
    static class IAppHostEnvImpl implements IAppHostEnv {
        static IAppHostEnvImpl sEmpty = new IAppHostEnvImpl();

        @Override
        public String getAppLanguageCode () {
            return "en";
        }

        @Override
        public boolean isWebContentsDebuggingEnabled () {
            return false;
        }
    }

    /**
     * Default core info that reads every value from AppBasicInfo on each call.
     */
    static class GameCoreInfoImpl implements IGameCoreInfo {
        static GameCoreInfoImpl sDefault = new GameCoreInfoImpl();

        public GameCoreInfoImpl() {
        }

        @Override
        public String getChannelId() {
            return AppBasicInfo.getChannelId();
        }

        @Override
        public String getSubChannelId() {
            return AppBasicInfo.getSubChannelId();
        }

        @Override
        public String getVersionName() {
            return AppBasicInfo.getVersionName();
        }

        @Override
        public int getVersionCode() {
            return AppBasicInfo.getVersionCode();
        }
    }

    private static class InstanceHolder {
        static GameCoreModule sInstance = new GameCoreModule();
    }
}
