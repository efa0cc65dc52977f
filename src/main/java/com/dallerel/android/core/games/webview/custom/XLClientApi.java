/*
 * Bridges web game pages to the native app: each xl* method answers a page call by building a
 * result and delivering it back through a JsBridgeCallback tied to the caller's callback id. It
 * serves app info, auth headers and auth client info, account info with optional login, logout,
 * per-game key-value settings kept in MMKV, and auth requests forwarded to JsApiBasicImpl. An
 * atomic flag with a 30-second timeout on the main handler stops repeated account-info calls from
 * opening stacked login pages. The constructor registers an account-change listener that calls a
 * page-global function, and destroy unregisters it.
 */
package com.dallerel.android.core.games.webview.custom;

import android.text.TextUtils;

import com.dallerel.android.core.GameCoreModule;
import com.dallerel.android.core.account.AccountManager;
import com.dallerel.android.core.account.AccountUtils;
import com.dallerel.android.core.account.login.LoginCallback;
import com.dallerel.android.core.mmkv.MmkvFetcher;
import com.dallerel.android.core.util.RandomUtil;
import com.dallerel.android.core.webview.JsApiBasicImpl;
import com.dallerel.android.xlbasic.AppBasicInfo;
import com.dallerel.android.xlbasic.XLAuthClientManager;
import com.xl.basic.coreutils.concurrent.XLThreadPool;
import com.xl.basic.coreutils.log.XLLog;
import com.xl.basic.web.jsbridge.JsBaseBridge;
import com.xl.basic.web.jsbridge.JsBridgeCallback;
import com.xl.basic.web.jsbridge.JsUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

class XLClientApi<T extends BaseWebViewJsBridge> extends JsInterfaceCustom.CustomApi<T> {

    public static final String TAG = "JsInterface";

    // Keys outside the "TP_GAME_KEY_" prefix that web games may still read and write
    public static final HashSet<String> sGameUserDefaultKeys;

    static {
        // Exact-match keys accepted in addition to the prefix rule; isNotSafeUserDefaultKey checks
        // this set first.
        sGameUserDefaultKeys = new HashSet<String>(Arrays.asList(new String[]{
                "VOLUME_KEY",
                "VOICE_EFFECT_KEY",
                "VIBRATION_KEY",
                "NOTIFICARTION_KEY"
        }));
    }

    /**
     * True while a login page launch is pending or showing; xlGetAccountInfo skips opening another
     * while it is set. It is cleared on login success or failure, or by the timeout runnable.
     */
    private AtomicBoolean mSkipCallLoginUI = new AtomicBoolean(false);
    /**
     * Kept as one instance so removeCallbacks can cancel exactly the timeout posted earlier.
     */
    private Runnable mCallingLoginUIFlagTimeout = new Runnable() {
        @Override
        public void run() {
            clearSkipCallLoginUI();
        }
    };

    /**
     * The same instance is registered in the constructor and removed in destroy, so removal
     * matches the registered listener.
     */
    private AccountInfoChangeCallback mAccountInfoChangeCallback = new AccountInfoChangeCallback();

    public XLClientApi(T bridge) {
        super(bridge);
        // Registration happens on construction, so the listener stays registered until destroy
        // runs.
        initAccountListener(bridge);
    }

    @Override
    public void destroy() {
        super.destroy();
        removeAccountListener();
    }

    private void initAccountListener(T mBridge) {
        // The bridge is assigned before registering, so a change notified right after registration
        // can already reach the page.
        mAccountInfoChangeCallback.mBridge = mBridge;
        AccountManager accountManager = GameCoreModule.getInstance().getAccountManager();
        // With no account manager, nothing is registered and account changes are not pushed to the
        // page.
        if (accountManager != null) {
            accountManager.getLoginManager().addLoginInfoChangeListener(
                    mAccountInfoChangeCallback);
        }
    }

    private void removeAccountListener() {
        AccountManager accountManager = GameCoreModule.getInstance().getAccountManager();
        if (accountManager != null) {
            accountManager.getLoginManager().removeLoginInfoChangeListener(
                    mAccountInfoChangeCallback);
        }
    }

    void xlGetAppBasicInfo(String callbackId) {
        // The result is not returned; it reaches the page asynchronously through the callback id.
        JsBridgeCallback callback = new JsBridgeCallback(callbackId, getJsBridge());
        callback.setCallbackParam(AppBasicInfo.build().toMap());
        evaluateJavascript(callback);
    }

    void xlGetAuthRequestHeaders(String callbackId) {
        JsBridgeCallback callback = new JsBridgeCallback(callbackId, getJsBridge());
        callback.setCallbackParam(AppBasicInfo.toMap(
                XLAuthClientManager.getInstance().getAuthRequestHeaders()));
        evaluateJavascript(callback);
    }

    void xlGetAuthClientInfo(String callbackId) {
        JsBridgeCallback callback = new JsBridgeCallback(callbackId, getJsBridge());
        callback.setCallbackParam(AppBasicInfo.toMap(
                XLAuthClientManager.getInstance().getAuthClientInfo()));
        evaluateJavascript(callback);
    }

    void xlSetAuthClientInfo(JSONObject params) {
        XLLog.d(TAG, "xlSetAuthClientInfo: " + params);
        XLAuthClientManager.getInstance().updateAuthClientInfo(params);
    }

    Map<String, Object> xlGetAccountInfo(JSONObject params, String callbackId) {
        XLLog.d(TAG, "xlGetAccountInfo: " + params);
        boolean forceLogin = params.optBoolean("forceLogin", false);
        boolean forceAccountLogin = params.optBoolean("forceAccountLogin", false);
        String from = params.optString("from");
        AccountManager accountManager = GameCoreModule.getInstance().getAccountManager();
        // Example: forceLogin true with a valid token gives false; forceAccountLogin true while
        // logged in but with no user id in the token gives true.
        boolean showLoginDialog = (forceLogin && !accountManager.hasLoginUserAndTokenValid())
                || (forceAccountLogin && (!accountManager.isAccountLogin()
                || !accountManager.isCurrentTokenExistsUserId()));
        // The snapshot is taken before any login, so the returned map shows the pre-login state
        // even when a login page is opened.
        Map<String, Object> loginInfo = XLAccountInfo.build().toMap();
        if (showLoginDialog && !mSkipCallLoginUI.get()) {
            // Set on the calling thread before posting, so a second call arriving before the
            // posted task runs already sees the flag.
            setSkipCallLoginUI();
            XLThreadPool.getMainHandler().post(() -> {
                // If the bridge died between post and run, no page opens and the flag stays set
                // until the timeout clears it.
                if (isDestroyed() || getContext() == null) {
                    return;
                }
                // Setting it again restarts the 30-second window from the moment the page actually
                // opens.
                setSkipCallLoginUI();
                accountManager.getLoginManager().startLoginPage(getContext(), forceAccountLogin,
                        new LoginCallback() {
                            @Override
                            public void onLoginSuccess(JSONObject loginInfo) {
                                // Success and failure both clear the flag and reply with freshly
                                // built info, so the page gets one callback either way.
                                clearSkipCallLoginUI();
                                Map<String, Object> newLoginInfo = XLAccountInfo.build().toMap();
                                JsBridgeCallback callback = new JsBridgeCallback(callbackId,
                                        getJsBridge());
                                callback.setCallbackParam(newLoginInfo);
                                evaluateJavascript(callback);
                            }

                            @Override
                            public void onLoginFailure(JSONObject loginInfo) {
                                clearSkipCallLoginUI();
                                Map<String, Object> newLoginInfo = XLAccountInfo.build().toMap();
                                JsBridgeCallback callback = new JsBridgeCallback(callbackId,
                                        getJsBridge());
                                callback.setCallbackParam(newLoginInfo);
                                evaluateJavascript(callback);
                            }
                        }, null, from);
            });
        } else {
            // Reached when no login is needed or one is already pending; in the pending case this
            // call is answered at once with current info.
            JsBridgeCallback callback = new JsBridgeCallback(callbackId, getJsBridge());
            callback.setCallbackParam(loginInfo);
            evaluateJavascript(callback);
        }
        return loginInfo;
    }

    void xlAccountLogout(JSONObject params, String callbackId) {
        XLLog.d(TAG, "xlAccountLogout: " + params);
        // One callback object serves both outcomes, carrying isSuccess true or false.
        JsBridgeCallback callback = new JsBridgeCallback(callbackId, getJsBridge());
        String from = params.optString("from");
        boolean jumpToMain = params.optBoolean("jumpToMain", false);
        boolean needLogin = params.optBoolean("needLogin", false);
        AccountUtils.doUserLogout(getContext(), from,
                () -> {
                    callback.setCallbackParam(Collections.singletonMap("isSuccess", true));
                    evaluateJavascript(callback);
                },
                () -> {
                    callback.setCallbackParam(Collections.singletonMap("isSuccess", false));
                    evaluateJavascript(callback);
                }, jumpToMain, needLogin);
    }

    private void setSkipCallLoginUI() {
        mSkipCallLoginUI.set(true);
        // Removing first keeps one timeout pending; each call restarts the 30-second window
        // instead of stacking runnables.
        XLThreadPool.getMainHandler().removeCallbacks(mCallingLoginUIFlagTimeout);
        XLThreadPool.getMainHandler().postDelayed(mCallingLoginUIFlagTimeout, 30 * 1000);
    }

    final void clearSkipCallLoginUI() {
        mSkipCallLoginUI.set(false);
        XLThreadPool.getMainHandler().removeCallbacks(mCallingLoginUIFlagTimeout);
    }

    String xlGetNonceUUID() {
        // Returned directly to the caller, with no callback.
        return RandomUtil.INSTANCE.generateShortUuid();
    }

    Map<String, Object> xlGetGameUserDefault(JSONObject params, String callbackId) {
        XLLog.d(TAG, "xlGetGameUserDefault: " + params);
        JsBridgeCallback callback = new JsBridgeCallback(callbackId, getJsBridge());
        // Each item is an object with key, type and defValue.
        JSONArray items = params.optJSONArray("items");
        // A missing or empty array sends no callback and returns null.
        if (items != null && items.length() != 0) {
            MmkvFetcher mmkvFetcher = GameCoreModule.getInstance().getMmkvFetcher();
            Map<String, Object> result = new HashMap<>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject node = items.optJSONObject(i);
                // Non-object entries and entries without a key are skipped silently.
                if (node == null || !node.has("key")) {
                    continue;
                }
                String key = node.optString("key");
                if (isNotSafeUserDefaultKey(key)) {
                    continue;
                }
                // An unknown or missing type leaves the key out of the result.
                String writeType = node.optString("type");
                if ("boolean".equalsIgnoreCase(writeType) || "bool".equalsIgnoreCase(writeType)) {
                    result.put(key, mmkvFetcher.kv().getBoolean(key,
                            node.optBoolean("defValue")));
                } else if ("float".equalsIgnoreCase(writeType)) {
                    // A missing defValue makes optDouble return NaN, so the default becomes NaN.
                    result.put(key, mmkvFetcher.kv().getFloat(key,
                            (float)node.optDouble("defValue")));
                } else if ("long".equalsIgnoreCase(writeType)) {
                    result.put(key, mmkvFetcher.kv().getLong(key, node.optLong("defValue")));
                } else if ("int".equalsIgnoreCase(writeType)) {
                    // Int values are widened to long before being returned.
                    result.put(key, (long) mmkvFetcher.kv().getInt(key, node.optInt("defValue")));
                } else if ("string".equalsIgnoreCase(writeType)) {
                    // A missing defValue gives optString's empty string as the default.
                    String val = mmkvFetcher.kv().getString(key, node.optString("defValue"));
                    if (val != null) {
                        result.put(key, val);
                    }
                }
            }
            callback.setCallbackParam(result);
            evaluateJavascript(callback);
            return result;
        }
        return null;
    }

    /**
     * Returns true to reject. Example: "TP_GAME_KEY_score" and "VOLUME_KEY" pass, while "token",
     * an empty key or null are rejected.
     */
    private boolean isNotSafeUserDefaultKey(String key) {
        if (!TextUtils.isEmpty(key)) {
            if (sGameUserDefaultKeys.contains(key)) {
                return false;
            } else if (key.startsWith("TP_GAME_KEY_")) {
                return false;
            }
        }
        return true;
    }

    void xlSetGameUserDefault(JSONObject params) {
        XLLog.d(TAG, "xlSetGameUserDefault: " + params);
        // Write-only: no callback is sent.
        JSONArray items = params.optJSONArray("items");
        if (items != null && items.length() != 0) {
            MmkvFetcher mmkvFetcher = GameCoreModule.getInstance().getMmkvFetcher();
            for (int i = 0; i < items.length(); i++) {
                JSONObject node = items.optJSONObject(i);
                // Unlike reads, writes also need a value field, so a key alone never stores a
                // default.
                if (node == null || !node.has("key") || !node.has("value")) {
                    continue;
                }
                String key = node.optString("key");
                if (isNotSafeUserDefaultKey(key)) {
                    continue;
                }
                String writeType = node.optString("type");
                if ("boolean".equalsIgnoreCase(writeType) || "bool".equalsIgnoreCase(writeType)) {
                    mmkvFetcher.kv().putBoolean(key, node.optBoolean("value"));
                } else if ("float".equalsIgnoreCase(writeType)) {
                    mmkvFetcher.kv().putFloat(key, (float)node.optDouble("value"));
                } else if ("long".equalsIgnoreCase(writeType)) {
                    mmkvFetcher.kv().putLong(key, node.optLong("value"));
                } else if ("int".equalsIgnoreCase(writeType)) {
                    mmkvFetcher.kv().putInt(key, node.optInt("value"));
                } else if ("string".equalsIgnoreCase(writeType)) {
                    // optString coerces non-string values, so a number 5 is stored as the string
                    // "5".
                    String value = node.optString("value");
                    mmkvFetcher.kv().putString(key, value);
                }
            }
        }
    }

    void xlSendAuthRequest(JSONObject params, String callbackId) {
        XLLog.d(TAG, "xlSendAuthRequest: " + params);
        // Web cookies go only to the page's own host.
        if (!JsUtils.isPageHost(getJsBridge(), params.optString("url"))) {
            params.remove("withWebCookie");
        }
        JsApiBasicImpl.INSTANCE.xlSendAuthRequest(params,
                new JsBridgeCallback(callbackId, getJsBridge()));
    }

    /**
     * Static, so it holds only the bridge and not the enclosing API object.
     */
    static class AccountInfoChangeCallback implements Runnable {

        JsBaseBridge mBridge;

        @Override
        public void run() {
            // The existence check makes pages without this handler ignore the notification.
            evaluateJavascript("if(window.G_XL_GAME_local_onAccountInfoChange){" +
                    "window.G_XL_GAME_local_onAccountInfoChange();" +
                    "}");
        }

        private void evaluateJavascript(String code) {
            // Nothing runs before the bridge is assigned or after it is destroyed.
            if (mBridge == null || mBridge.isDestroyed()) {
                return;
            }
            XLLog.d(TAG, "JavascriptCall: " + code);
            mBridge.evaluateJavascript(code, null);
        }
    }

}
