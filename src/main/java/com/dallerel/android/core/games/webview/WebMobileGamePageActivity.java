/*
 * Runs a web game full screen. getStartIntent sends the url to this landscape activity or to
 * WebMobileGamePageActivity2, depending on GameLinkInfo, and onCreate locks the orientation from
 * the same url. A plain url is loaded straight into the CustomWebView. An app-scheme game link
 * goes to downloadGameArchive, which loads a direct g_url, opens the embedded asset copy, or
 * starts a GameRequest; that request's progress drives the loading overlay and its completion
 * loads the start uri. mGameRequest holds one running download, cancelled when replaced and in
 * onDestroy.
 */
package com.dallerel.android.core.games.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dallerel.android.core.GameCoreModule;
import com.dallerel.android.core.R;
import com.dallerel.android.core.games.downloader.GameEmbedInfo;
import com.dallerel.android.core.games.downloader.GameRequest;
import com.dallerel.android.core.games.protocol.CallbackFunctionWrap;
import com.dallerel.android.core.games.webview.custom.CustomWebView;
import com.dallerel.android.core.games.webview.custom.TPGameWebViewJsBridge;
import com.dallerel.android.core.scheme.AppSchemeDispatch;
import com.xl.basic.coreutils.android.AndroidUtil;
import com.xl.basic.coreutils.log.XLLog;
import com.xl.basic.coreutils.misc.UriUtil;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// This page will receive the following params
//      url             required  链接 url
//      h5_extra_data   optional  extra data
//      from            optional  page from
public class WebMobileGamePageActivity extends GameFullScreenBaseActivity {

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_H5_EXTRA_DATA = "h5_extra_data";    // 启动参数
    public static final String EXTRA_FROM = "from";    // 启动页来源
    private CustomWebView mWebView;

    private String mUrl;
    private static String TAG = WebMobileGamePageActivity.class.getSimpleName();
    /**
     * Set only between showDownloadLoading and hideDownloadLoading. setGameProgress checks them to
     * know whether the overlay is up.
     */
    private TextView mGameProgressTip;
    private ProgressBar mGameProgress;
    /**
     * The active archive download, if any. Each downloadGameArchive call cancels and replaces it,
     * and onDestroy cancels it.
     */
    private GameRequest mGameRequest;

    /**
     * Only the h5 extra data is added; the "from" extra stays unset.
     */
    public static void navigation(Context context, String url, String extraData) {
        Bundle extras = new Bundle(3);
        extras.putString(WebMobileGamePageActivity.EXTRA_H5_EXTRA_DATA, extraData);
        startWebMobileGamePageActivity(context, url, extras);
    }

    public static void startWebMobileGamePageActivity(Context context, final String url, Bundle extras) {
        Intent startIntent = getStartIntent(context, url, extras);
        context.startActivity(startIntent);
    }

    public static Intent getStartIntent(Context context, final String url, Bundle extras) {
        // Routing below uses the url argument, while the "url" extra can still be replaced by a
        // "url" key in extras, because putAll runs afterwards.
        Bundle bundle = new Bundle(9);
        bundle.putString(WebMobileGamePageActivity.EXTRA_URL, url);
        // 根据 url 指定的方向选择对应的页面
        Intent intent;
        // Landscape links open this class and all other links open WebMobileGamePageActivity2.
        // onCreate then requests the matching orientation.
        if (GameLinkInfo.isLandscape(url)) {
            intent = new Intent(context, WebMobileGamePageActivity.class);
        } else {
            intent = new Intent(context, WebMobileGamePageActivity2.class);
        }

        if (extras != null) {
            bundle.putAll(extras);
        }
        intent.putExtras(bundle);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result delivered here is also handed to the GameCoreModule singleton.
        GameCoreModule.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // 全屏显示，需在 super.onCreate 之前设置
        setFullScreenMode();

        super.onCreate(savedInstanceState);

        mUrl = getIntent().getStringExtra(EXTRA_URL);

        // 根据 url 设置页面方向
        if (!TextUtils.isEmpty(mUrl)) {
            // An empty or missing url requests no orientation. It then fails isTPGameStartLink and
            // goes to loadUrl unchanged.
            applyOrientationFromUri(Uri.parse(mUrl));
        }
        initViews();
        // initViews runs first because both branches end in loadUrl, which needs mWebView.
        if (isTPGameStartLink(mUrl)) {
            downloadGameArchive(Uri.parse(mUrl));
        } else {
            loadUrl(mUrl);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * True only when the url's scheme is in AppSchemeDispatch's TP boss schemes and its host
     * equals HOST_DALLEREL. A null or empty url gives false.
     */
    private boolean isTPGameStartLink(final String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        if (!AppSchemeDispatch.INSTANCE.getTPBossSchemes().contains(uri.getScheme())) {
            return false;
        }
        if (!AppSchemeDispatch.getHOST_DALLEREL().equals(uri.getHost())) {
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            mWebView.destroy();
        }
        // Cancels the running archive download, if any, since the page that would show it is gone.
        if (mGameRequest != null) {
            mGameRequest.cancel();
            mGameRequest = null;
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle outState) {
        super.onRestoreInstanceState(outState);
        outState.putString(EXTRA_URL, mUrl);
    }

    @Override
    protected void onPause() {
        super.onPause();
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
        // Only the page script is consulted. Unlike the login page there is no web view step, so
        // an unintercepted press closes the activity.
        if (canInterceptOnBackPressedByJs(1)) {
            return;
        }
        super.onBackPressed();
    }

    private void initViews() {
        setContentView(R.layout.activity_tp_web_mobile_game_page);
        mWebView = findViewById(R.id.web_view);
        // Keeps the display awake while the game page is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mWebView.setScriptCrashReport(true);
        TPGameWebViewJsBridge jsBridge = mWebView.getJsBridge();
        if (jsBridge != null) {
            WebViewParams webViewParams = new WebViewParams(mUrl);
            webViewParams.setExtraData(getIntent().getStringExtra(WebMobileGamePageActivity.EXTRA_H5_EXTRA_DATA));
            webViewParams.setPageFrom(getIntent().getStringExtra(WebMobileGamePageActivity.EXTRA_FROM));
            jsBridge.setWebViewParams(webViewParams);
        }
    }

    private void applyOrientationFromUri(Uri uri) {
        // Any url that is not landscape gets portrait, so this method always locks the orientation
        // one way or the other.
        if (GameLinkInfo.isLandscape(uri)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Does nothing until initViews has set mWebView.
     */
    public void loadUrl(String url) {
        if (mWebView == null) {
            return;
        }
        mWebView.loadUrl(url);
        XLLog.d(TAG, "loadUrl: " + url);
    }


    /**
     * Uses the same handshake as the login page. The script may claim the press, and a later false
     * answer falls back to the superclass onBackPressed unless the activity is finishing or
     * destroyed.
     */
    private boolean canInterceptOnBackPressedByJs(int backPressType) {
        if (mWebView != null && mWebView.getJsBridge() != null) {
            XLLog.d(TAG, "canInterceptOnBackPressedByJs");
            ValueCallback<Boolean> callback = result -> {
                XLLog.d(TAG, "canInterceptOnBackPressedByJs: " + result);
                if (!result && !AndroidUtil.isActivityFinishingOrDestroyed(WebMobileGamePageActivity.this)) {
                    super.onBackPressed();
                }
            };
            JSONObject params = new JSONObject();
            try {
                params.put("backPressType", backPressType);
            } catch (JSONException ignored) {
            }
            return mWebView.getJsBridge().canInterceptOnBackPressed(params.toString(), callback);
        }
        return false;
    }

    private void showDownloadLoading() {
        // Shows the overlay and stores its progress widgets in fields so setGameProgress can reach
        // them. It starts the loading animation when the image drawable is Animatable and resets
        // progress to 0. It runs before the request starts and again on a "download_start"
        // progress event.
        View currentLoading = findViewById(R.id.game_loading);
        if (currentLoading != null) {
            currentLoading.setVisibility(View.VISIBLE);
        }
        mGameProgress = findViewById(R.id.game_loading_progress);
        mGameProgressTip = findViewById(R.id.game_loading_progress_tip);
        ImageView gameLoadingGif = findViewById(R.id.game_loading_gif);
        if (gameLoadingGif != null && gameLoadingGif.getDrawable() instanceof Animatable) {
            ((Animatable) gameLoadingGif.getDrawable()).start();
        }
        setGameProgress(0);
    }

    private void hideDownloadLoading() {
        View currentLoading = findViewById(R.id.game_loading);
        if (currentLoading != null) {
            currentLoading.setVisibility(View.GONE);
        }
        // Clearing the fields turns any later setGameProgress call into a no-op, including one
        // already posted.
        mGameProgress = null;
        mGameProgressTip = null;
    }

    /**
     * progress is a 0..1 fraction, and the update is posted to the bar's queue so this can be
     * called from any thread. Example: 0.375 becomes (int) 37.5 = 37, shown as "37%" in the tip
     * text.
     */
    private void setGameProgress(double progress) {
        ProgressBar gameProgress = mGameProgress;
        if (gameProgress == null) {
            return;
        }
        gameProgress.post(() -> {
            // Re-read on the UI thread: if hideDownloadLoading ran after the post, the field is
            // null and the update is dropped.
            ProgressBar currentProgress = mGameProgress;
            if (currentProgress == null) {
                return;
            }
            int progressInt = (int) (progress * 100);
            currentProgress.setProgress(progressInt);
            TextView gameProgressTip = mGameProgressTip;
            if (gameProgressTip != null) {
                String progressTip = getString(R.string.tp_game_loading_tip, progressInt + "%");
                gameProgressTip.setText(progressTip);
            }
        });
    }

    private void downloadGameArchive(Uri gameLink) {
        if (gameLink == null) {
            return;
        }
        // Only one download is kept; a new link cancels the previous request.
        if (mGameRequest != null) {
            mGameRequest.cancel();
        }
        GameLinkInfo gameLinkInfo = new GameLinkInfo(gameLink);
        // A g_url with an http, https or file scheme is loaded directly and no archive is
        // involved. An empty value or any other scheme falls through to the archive path.
        String gameUrl = gameLinkInfo.getString("g_url");
        if (!TextUtils.isEmpty(gameUrl)) {
            final List<String> urlVerifySchemes = Arrays.asList("http", "https", "file");
            String scheme = Uri.parse(gameUrl).getScheme();
            if (urlVerifySchemes.contains(scheme)) {
                loadUrl(gameUrl);
                return;
            }
        }
        String archiveName = gameLinkInfo.getString("g_archive");
        String archiveGroup = gameLinkInfo.getString("g_group");
        int archiveVersion = gameLinkInfo.getInt("g_version", 0);
        // A non-empty g_group replaces g_archive as the name used for both the embedded-version
        // lookup and the download.
        if (!TextUtils.isEmpty(archiveGroup)) {
            archiveName = archiveGroup;
        }

        // 内嵌资源版本高于链接要求的版本时直接打开内嵌资源
        int archiveInfoVersion = GameEmbedInfo.getInstance().optArchiveVersion(archiveName, 0);
        // Example: g_version=3 with embedded version 5 opens the bundled copy. Embedded 3 or
        // lower, or a missing g_version (0), goes on to the download below.
        if (archiveVersion > 0 && archiveInfoVersion > archiveVersion) {
            loadUrl(toAssetUri(gameLink).toString());
            return;
        }

        showDownloadLoading();

        // The payload carries "version" only when g_version is positive, plus the original link
        // and its asset-uri form. parseGameStartUri later looks for these same two keys under
        // "params" in the completion data.
        JSONObject jsonObject = new JSONObject();
        if (archiveVersion > 0) {
            try {
                jsonObject.put("version", archiveVersion);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            jsonObject.put("originUri", gameLink.toString());
            jsonObject.put("gameUri", toAssetUri(gameLink).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // onComplete parses the start uri, then on the UI thread hides the overlay and loads it;
        // an empty result leaves the web view unloaded. onProgress reacts only to the
        // "download_start" and "downloading" stages and ignores null data.
        mGameRequest = new GameRequest(archiveName, new CallbackFunctionWrap() {
            @Override
            public void onComplete(JSONObject data) {
                XLLog.d(TAG, "onObtainGameStartUri: " + data);
                String startUri = parseGameStartUri(data);
                runOnUiThread(() -> {
                    hideDownloadLoading();
                    if (!TextUtils.isEmpty(startUri)) {
                        loadUrl(startUri);
                    }
                });
            }

            @Override
            public void onProgress(JSONObject data) {
                if (data != null && "download_start".equals(data.optString("stage"))) {
                    runOnUiThread(() -> showDownloadLoading());
                } else if (data != null && "downloading".equals(data.optString("stage"))) {
                    setGameProgress(data.optDouble("progress"));
                }
            }
        });
        mGameRequest.start(jsonObject);
    }

    /**
     * Maps a game link to a bundled page: the g_path value under the games asset folder, or the
     * default web-mobile index.html when g_path is empty. The link's whole encoded query is kept.
     * Example: query g_path=g1/index.html&g_version=2 gives games/g1/index.html with that same
     * query.
     */
    private Uri toAssetUri(Uri gameLink) {
        String path = gameLink.getQueryParameter("g_path");
        String assetPath = "file:///android_asset/games/" + (TextUtils.isEmpty(path) ? "platform/web-mobile/index.html" : path);
        return Uri.parse(assetPath).buildUpon().encodedQuery(gameLink.getEncodedQuery()).build();
    }

    /**
     * Prefers a non-empty "startUri" and appends the encoded query of params.originUri when that
     * is non-empty, so the game keeps the link's parameters. Otherwise it returns params.gameUri,
     * which is null without "params" and "" when that key is missing. Example: startUri
     * "a/index.html" with an originUri query of "g_version=2" gives both joined by
     * UriUtil.appendQueryString.
     */
    private String parseGameStartUri(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        String gameUri = null;
        String originUri = null;
        JSONObject paramsObj = jsonObject.optJSONObject("params");
        if (paramsObj != null) {
            gameUri = paramsObj.optString("gameUri");
            originUri = paramsObj.optString("originUri");
        }


        String startUri = jsonObject.optString("startUri");
        if (!TextUtils.isEmpty(startUri)) {
            String finalOriginUri = originUri;
            String finalStartUri = startUri;
            if (!TextUtils.isEmpty(finalOriginUri)) {
                String queryString = Uri.parse(finalOriginUri).getEncodedQuery();
                return UriUtil.appendQueryString(finalStartUri, queryString);
            }
            return finalStartUri;
        }

        return gameUri;
    }

}
