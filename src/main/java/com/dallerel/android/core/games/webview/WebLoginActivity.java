/*
 * Shows a full-screen web page used for login. The static helpers pack the url and optional extras
 * into an Intent. onCreate reads them, builds the CustomWebView, gives a WebViewParams to its JS
 * bridge and loads the url. The page answers through the bridge: an "xlThirdLogin" message turns
 * the returned userinfo into a RESULT_OK Intent and finishes. A failed main-frame load finishes
 * with RESULT_FIRST_USER instead. Back presses go first to the page's script; then, unless the
 * is_login_page extra is set, they go to the web view before the activity closes, and every
 * activity result is also passed on to GameCoreModule.
 */
package com.dallerel.android.core.games.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.dallerel.android.core.GameCoreModule;
import com.dallerel.android.core.R;
import com.dallerel.android.core.games.webview.custom.CustomWebView;
import com.dallerel.android.core.games.webview.custom.TPGameWebViewJsBridge;
import com.xl.basic.coreutils.android.AndroidUtil;
import com.xl.basic.coreutils.log.XLLog;
import com.xl.basic.web.jsbridge.JsBaseBridge;
import com.xl.basic.web.jsbridge.JsInterface;
import com.xl.basic.web.jsbridge.JsMessage;
import com.xl.basic.web.jsbridge.JsSyncMessage;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// This page will receive the following params
//      url             required  链接 url
//      h5_extra_data   optional  extra data
//      from            optional  page from
//      is_login_page   optional  默认 false, 开启则按下回退时直接关闭当前页面
//      is_landscape    optional  横屏
public class WebLoginActivity extends AppCompatActivity {

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_H5_EXTRA_DATA = "h5_extra_data";    // 启动参数
    public static final String EXTRA_FROM = "from";    // 启动页来源

    //******************  特殊参数  ******************
    public static final String EXTRA_IS_LOGIN_PAGE = "is_login_page";   // 该 Activity 是登录页
    public static final String EXTRA_IS_LANDSCAPE = "is_landscape";   // 该 Activity 是横屏

    private static String TAG = WebLoginActivity.class.getSimpleName();

    private CustomWebView mWebView;

    private String mUrl;
    /**
     * Read once in onCreate from EXTRA_IS_LOGIN_PAGE. When true, onBackPressed skips the web view
     * step and closes the activity directly.
     */
    private boolean mIsLoginPage = false;

    /**
     * Only the h5 extra data is added, so from, is_login_page and is_landscape are absent and take
     * their defaults in onCreate.
     */
    public static void navigation(Context context, String url, String extraData) {
        Bundle extras = new Bundle(3);
        extras.putString(WebLoginActivity.EXTRA_H5_EXTRA_DATA, extraData);
        startCustomWebViewActivity(context, url, extras);
    }

    public static void startCustomWebViewActivity(Context context, final String url, Bundle extras) {
        Intent startIntent = getStartIntent(context, url, extras);
        context.startActivity(startIntent);
    }

    public static Intent getStartIntent(Context context, final String url, Bundle extras) {
        // The url is put in first and the extras are merged over it, so an extras bundle holding
        // its own "url" key replaces the url argument.
        Bundle bundle = new Bundle(9);
        bundle.putString(WebLoginActivity.EXTRA_URL, url);
        Intent intent = new Intent(context, WebLoginActivity.class);
        if (extras != null) {
            bundle.putAll(extras);
        }
        intent.putExtras(bundle);
        // Starting an activity from a non-Activity context, such as an Application, requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result delivered to this activity is also handed to the GameCoreModule singleton.
        GameCoreModule.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // 全屏显示，需在 super.onCreate 之前设置
        setFullScreenMode();

        super.onCreate(savedInstanceState);

        mUrl = getIntent().getStringExtra(EXTRA_URL);
        // Both flags default to false when the extras are absent. Only landscape is ever requested
        // here; otherwise no orientation is set.
        mIsLoginPage = getIntent().getBooleanExtra(EXTRA_IS_LOGIN_PAGE, false);
        if (getIntent().getBooleanExtra(EXTRA_IS_LANDSCAPE, false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // initViews must run before loadUrl, because loadUrl does nothing while mWebView is null.
        initViews();
        loadUrl(mUrl);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            mWebView.destroy();
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle outState) {
        super.onRestoreInstanceState(outState);
        outState.putString(EXTRA_URL, mUrl);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        XLLog.d(TAG, "onWindowFocusChanged: " + hasFocus);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps the web view's pause state in step with the activity; onResume below does the
        // reverse.
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        XLLog.d(TAG, "onResume: true");
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    public void onBackPressed() {
        // When the script takes the press, the final decision arrives later through the callback
        // in canInterceptOnBackPressedByJs, so nothing more is done here.
        if (canInterceptOnBackPressedByJs(1)) {
            return;
        }
        // A login page closes at once instead of handing the press to the web view.
        if (mIsLoginPage) {
            super.onBackPressed();
        } else {
            // Otherwise the web view gets the press first, and the activity closes only when the
            // web view reports the press unhandled.
            if (mWebView != null && mWebView.onBackPressed()) {
                return;
            }
            super.onBackPressed();
        }
    }

    private void initViews() {
        setContentView(R.layout.activity_tp_web_login);

        mWebView = findViewById(R.id.web_view);

        // Only a failing main-frame load ends the page, with RESULT_FIRST_USER and no data. Errors
        // on sub-resources such as images or scripts are ignored.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) {
                    setResult(RESULT_FIRST_USER, null);
                    finish();
                }
            }
        });

        TPGameWebViewJsBridge jsBridge = mWebView.getJsBridge();
        if (jsBridge != null) {
            // The bridge receives the start url, the h5 extra data and the page source. The last
            // two are null when those extras were not given.
            WebViewParams webViewParams = new WebViewParams(mUrl);
            webViewParams.setExtraData(getIntent().getStringExtra(EXTRA_H5_EXTRA_DATA));
            webViewParams.setPageFrom(getIntent().getStringExtra(EXTRA_FROM));
            jsBridge.setWebViewParams(webViewParams);

            // Handles the single message name "xlThirdLogin". Any other async message, and every
            // sync message, is reported unhandled by returning false.
            jsBridge.addInterface(new JsInterface<JsBaseBridge>(jsBridge) {
                @Override
                public boolean handleJsMessage(JsMessage msg) {
                    if ("xlThirdLogin".equals(msg.name)) {
                        xlThirdLogin(msg.getParamsObject());
                        return true;
                    }
                    return false;
                }

                @Override
                public boolean isMessageSupported(String messageName) {
                    if ("xlThirdLogin".equals(messageName)) {
                        return true;
                    }
                    return false;
                }

                @Override
                protected boolean handleSyncMessage(JsSyncMessage msg) {
                    return false;
                }

            });
        }
    }

    public void loadUrl(String url) {
        if (mWebView == null) {
            return;
        }
        mWebView.loadUrl(url);
    }

    private void setFullScreenMode() {
        // Removes the title bar and hides the status bar. The feature request must come before
        // setContentView in initViews.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Asks the page's script whether it wants the back press, sending JSON such as
     * {"backPressType":1}, and hands the bridge's return value straight back to onBackPressed. If
     * the script later answers false, the callback calls the superclass onBackPressed. Because
     * super inside the lambda bypasses this class's override, that call skips the web view step.
     * It is also skipped when the activity is already finishing or destroyed. With no web view or
     * bridge, the method returns false.
     */
    private boolean canInterceptOnBackPressedByJs(int backPressType) {
        if (mWebView != null && mWebView.getJsBridge() != null) {
            XLLog.d(TAG, "canInterceptOnBackPressedByJs");
            ValueCallback<Boolean> callback = result -> {
                XLLog.d(TAG, "canInterceptOnBackPressedByJs: " + result);
                if (!result && !AndroidUtil.isActivityFinishingOrDestroyed(WebLoginActivity.this)) {
                    super.onBackPressed();
                }
            };
            JSONObject params = new JSONObject();
            try {
                // put with a non-null key and an int value does not fail in practice, so the
                // exception is ignored.
                params.put("backPressType", backPressType);
            } catch (JSONException ignored) {
            }
            return mWebView.getJsBridge().canInterceptOnBackPressed(params.toString(), callback);
        }
        return false;
    }

    // ****************************  特殊处理接口  ****************************
    // 将 H5 返回的 userinfo 作为结果回传给调用方
    private void xlThirdLogin(JSONObject params) {
        // A missing or non-object "userinfo" gives null here. The activity then still finishes
        // with RESULT_OK, but with no data Intent.
        JSONObject userInfo = params.optJSONObject("userinfo");
        XLLog.d(TAG, "xlThirdLogin: " + params);
        Intent data = null;
        if (userInfo != null) {
            data = new Intent();
            // token falls back to "" and uid to 0L. Example:
            // {"userinfo":{"token":"t1","uid":42,"nickname":"n1"}} yields token "t1", uid 42,
            // nickname "n1", and __userinfo holding the whole object. username and the other
            // listed keys are left out because they are absent.
            data.putExtra("token", userInfo.optString("token", ""));
            data.putExtra("uid", userInfo.optLong("uid", 0));
            final List<String> valueKeyList = Arrays.asList("username", "nickname", "email", "openid", "oauth_type", "pic");
            for (String key : valueKeyList) {
                if (userInfo.has(key)) {
                    String value = userInfo.optString(key, "");
                    data.putExtra(key, value);
                }
            }
            data.putExtra("__userinfo", userInfo.toString());
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
