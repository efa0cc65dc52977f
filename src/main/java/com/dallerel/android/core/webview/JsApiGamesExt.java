/*
 * Exposes three app functions to game H5 pages through the JS bridge: an update check, a switch of
 * app language, and reading channel features. handleJsMessage routes asynchronous messages by
 * name, and each one answers through a JsBridgeCallback built from the message's callback id. Only
 * the channel-features call is also served synchronously, where the same JSON is both returned and
 * sent through the callback.
 */
package com.dallerel.android.core.webview;

import android.text.TextUtils;

import com.dallerel.android.core.util.LanguageUtils;
import com.dallerel.android.core.util.language.LanguageCodes;
import com.dallerel.android.features.ChannelFeatures;
import com.dallerel.android.xlbasic.AppBasicInfo;
import com.xl.basic.network.client.BaseNetworkClient;
import com.xl.basic.update.teenpatti.UpdateInfo;
import com.xl.basic.update.teenpatti.UpdateModule;
import com.xl.basic.update.teenpatti.UpgradeTask;
import com.xl.basic.update.teenpatti.XLUpdateUtil;
import com.xl.basic.web.jsbridge.JsBridgeCallback;
import com.xl.basic.web.jsbridge.JsFunction;
import com.xl.basic.web.jsbridge.JsInterface;
import com.xl.basic.web.jsbridge.JsMessage;
import com.xl.basic.web.jsbridge.JsSyncMessage;
import com.xl.basic.web.webview.core.JsAppBridge;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 *  游戏H5页面扩展JS接口
 */
public class JsApiGamesExt extends JsInterface<JsAppBridge> {

    /**
     * Names reported by isMessageSupported; this set must stay in step with the cases in
     * handleJsMessage.
     */
    private HashSet<String> methods = new HashSet<>();

    public JsApiGamesExt(JsAppBridge jsBridge) {
        super(jsBridge);

        methods.addAll(Arrays.asList(
                "xlChangeAppLanguage",
                "xlCheckAppUpdate",
                "xlGetChannelFeatures"
        ));
    }

    @Override
    public boolean handleJsMessage(JsMessage message) {
        boolean handled = true;
        switch (message.name) {
            case "xlCheckAppUpdate":
                checkUpgradeApp(message.getParamsObject(), message.callback);
                break;
            case "xlChangeAppLanguage":
                changeAppLanguage(message.getParamsObject(), message.callback);
                break;

            case "xlGetChannelFeatures":
                xlGetChannelFeatures(message.callback);
                break;

            default:
                // Any other name is reported as unhandled.
                handled = false;
                break;
        }
        return handled;
    }

    @Override
    protected boolean handleSyncMessage(JsSyncMessage message) {
        boolean handled = true;
        switch (message.getName()) {
            case "xlGetChannelFeatures":
                // The sync result is the raw JSON, while xlGetChannelFeatures also fires the async
                // callback with the same data as a map.
                message.setResult(xlGetChannelFeatures(message.getCallback()));
                break;

            default:
                handled = false;
                break;
        }
        return handled;
    }

    @Override
    public boolean isMessageSupported(String messageName) {
        return methods.contains(messageName);
    }

    /**
     * 检查应用更新
     *
     * @param params params
     */
    private void checkUpgradeApp(JSONObject params, String callback) {
        // isManual defaults to true when the key is absent.
        final boolean isManual = params.optBoolean("isManual", true);
        final JsBridgeCallback function = new JsBridgeCallback(callback, getJsBridge());
        UpdateModule.getInstance().setIsGPMode(true);
        // When the check is manual and the module reports GP mode, the upgrade page is opened and
        // the method returns without answering the JS callback.
        if (isManual && UpdateModule.getInstance().isGPMode()) {
            XLUpdateUtil.openUpgradeApk(getContext());
            return;
        }
        final UpgradeTask upgradeTask =
                UpdateModule.getInstance().newUpgradeTask(isManual);
        upgradeTask.start(new UpgradeTask.UpgradeCheckListener() {
            @Override
            public void onSuccess(final UpdateInfo updateInfo) {
                // A dialog may appear for forced upgrades, but its listener ignores both events,
                // so the callback below is sent whatever the user chooses.
                upgradeTask.showDialogIfForceUpgrade(getContext(), updateInfo,
                        new UpgradeTask.OnUpdateDialogActionListener() {
                            @Override
                            public void onShow() {

                            }

                            @Override
                            public void onConfirmClicked(boolean proceedConfirm,
                                                         boolean isFullPackage) {
                            }

                        });
                // With an upgrade the page gets {hasUpgrade: true, target_version}; otherwise, and
                // on failure, only {hasUpgrade: false}.
                if (updateInfo.hasUpgrade()) {
                    Map<String, Object> param = new HashMap<>();
                    param.put("hasUpgrade", true);
                    param.put("target_version", updateInfo.getTargetVersion());
                    function.setCallbackParam(param);
                } else {
                    function.setCallbackParam(
                            Collections.<String, Object>singletonMap("hasUpgrade", false));
                }
                evaluateJavascript(function);
            }

            @Override
            public void onFail(BaseNetworkClient.ErrorInfo errorInfo) {
                function.setCallbackParam(
                        Collections.<String, Object>singletonMap("hasUpgrade", false));
                evaluateJavascript(function);
            }
        });

    }

    /**
     * 获取应用渠道特性信息
     *
     * @param callback
     */
    private JSONObject xlGetChannelFeatures(final String callback) {
        JSONObject channelFeature = ChannelFeatures.build();
        final JsBridgeCallback function = new JsBridgeCallback(callback, getJsBridge());
        // The JSON is converted to a map for the callback, and the unconverted object is returned
        // for the sync path.
        function.setCallbackParam(AppBasicInfo.toMap(channelFeature));
        evaluateJsCallback(function);
        return channelFeature;
    }

    private void changeAppLanguage(JSONObject params, String callback) {
        final String lan = params.optString("language");
        // An empty or missing language ends here without any callback.
        if (TextUtils.isEmpty(lan)) {
            return;
        }

        JsFunction function = new JsBridgeCallback(callback, getJsBridge());
        // The callback always carries one empty object as its argument.
        function.setArgs(Collections.singletonList(Collections.emptyMap()));

        // Only Hindi is honored. Every other result, including "id-ID" or "vi-VN" and unknown
        // names that default to "en", switches the app to English.
        String languageCode = LanguageCodes.languageCodeOfName(lan, LanguageCodes.LANG_CODE_ENGLISH);
        if (LanguageCodes.isEqualLanguage(LanguageCodes.LANG_CODE_HINDI, languageCode)) {
            Locale curLocale = LanguageUtils.getAppLocale(getContext());
            // If the app already uses the target language, the page is answered without changing
            // the locale.
            if (LanguageUtils.isEqualLanguage(curLocale, LanguageCodes.LOCALE_HINDI)) {
                evaluateJsCallback(function);
                return;
            }
            LanguageUtils.changeAppLocale(getContext(), LanguageCodes.LOCALE_HINDI);
        } else {
            Locale curLocale = LanguageUtils.getAppLocale(getContext());
            if (LanguageUtils.isEqualLanguage(curLocale, LanguageCodes.LOCALE_ENGLISH)) {
                evaluateJsCallback(function);
                return;
            }
            LanguageUtils.changeAppLocale(getContext(), LanguageCodes.LOCALE_ENGLISH);
        }
        // Answered after the locale change, with the same empty argument.
        evaluateJsCallback(function);
    }
}
