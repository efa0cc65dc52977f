/*
 * Opens a URL from game code by choosing where to show it. gotoBrowser first tries to resolve the
 * URL to an in-app screen through AppSchemeDispatch. It then forces the system browser for links
 * that isTPBossLink accepts. For app and dialog types it lets the registered interceptor take
 * over, and otherwise opens a WebDialogFragment or TPAppWebView. Any other type opens the system
 * browser, where Play Store links go to the Play Store app when it can handle them.
 * TPUserAgentBuilder builds WebView user agent strings that carry app identity fields.
 */
package com.dallerel.android.core.games.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.dallerel.android.core.scheme.AppSchemeDispatch;
import com.dallerel.android.core.webview.TPAppWebView;
import com.dallerel.android.core.webview.WebDialogFragment;
import com.dallerel.android.xlbasic.AppBasicInfo;
import com.dallerel.android.xlbasic.XLAuthHeaders;
import com.xl.basic.appcustom.base.AppCustomBase;
import com.xl.basic.appcustom.base.AppCustomOptions;
import com.xl.basic.web.util.UserAgentPart;

import java.util.Arrays;
import java.util.List;

public class GameBrowserUtil {

    public static void gotoBrowser(final Context context, String url,
                                   int browserType, String pageFrom) {
        gotoBrowser(context, browserType, new WebViewParams(url).setPageFrom(pageFrom));
    }

    public static void gotoBrowser(final Context context, String url, String title,
                                   int browserType, String pageFrom) {
        gotoBrowser(context, browserType, new WebViewParams(url).setTitle(title).setPageFrom(pageFrom));
    }

    public static void gotoBrowser(final Context context, int type, final WebViewParams params) {
        // Null params or an empty URL make the whole call a no-op.
        if (params == null || TextUtils.isEmpty(params.getUrl())) {
            return;
        }

        // Scheme dispatch takes priority over the requested browser type and over the interceptor.
        if (interceptAppSchemeLink(context, params.getUrl())) {
            return;
        }

        // These links always leave the app, whatever type the caller asked for.
        if (AppSchemeDispatch.isTPBossLink(params.getUrl())) {
            type = GameBrowserType.BROWSER_SYSTEM;
        }

        if (type == GameBrowserType.BROWSER_APP
                || type == GameBrowserType.BROWSER_WEB_DIALOG) { // WebDialog
            boolean continueDo = true;
            GameBrowserSettings.Interceptor interceptor = GameBrowserSettings.getInstance().getInterceptor();
            if (interceptor != null) {
                continueDo = !interceptor.onGotoBrowser(context, type, params);
            }
            if (continueDo) {
                // The dialog needs a FragmentActivity, so a dialog request from any other Context
                // falls back to the titled H5 page, as BROWSER_APP does.
                if (type == GameBrowserType.BROWSER_WEB_DIALOG && context instanceof FragmentActivity) {
                    WebDialogFragment.openWebDialogInActivity((FragmentActivity) context,
                            params.getUrl(), params.getExtraData(), null);
                } else {
                    TPAppWebView.showH5PageWithTitleBar(context, params.getUrl());
                }
            }
        } else {
            // Reached for BROWSER_SYSTEM and also for any unknown type value, such as 0.
            startSystemBrowserActivity(context, params.getUrl());
        }
    }

    /**
     * Returns true only after a resolved intent has been started; exceptions from startActivity
     * are not caught here.
     */
    private static boolean interceptAppSchemeLink(final Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        if (uri == null) {
            return false;
        }

        Intent intent = AppSchemeDispatch.INSTANCE.resolveJumpIntent(context, uri, null);
        if (intent == null) {
            return false;
        }

        // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a non-Activity
        // context such as the application.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    /**
     * Swallows and logs any exception, for example ActivityNotFoundException when no app handles
     * the URL.
     */
    public static void startSystemBrowserActivity(final Context context, String url) {
        try {
            startSystemBrowserActivityWithException(context, url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as startSystemBrowserActivity but lets exceptions reach the caller; Play Store links
     * are tried first and skip the generic VIEW intent when handled.
     */
    public static void startSystemBrowserActivityWithException(final Context context, String url) {
        Uri uri = Uri.parse(url);
        if(GooglePlay.interceptUrlViaStartGooglePlay(context, uri)) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    static class GooglePlay {
        /**
         * Substrings matched anywhere in the URL, so they also count when they appear in the path
         * or query.
         */
        private static final List<String> sGooglePlayURLFormatList = Arrays.asList(
                "play.google.com/store/apps/details",
                "play.google.com/store/apps/dev",
                "play.google.com/store/search",
                "play.google.com/store/apps/collection");

        private static boolean gotoGooglePlay(Context activity, String url) {
            if(!TextUtils.isEmpty(url) && null != activity) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(uri);
                // Restricting the intent to the Play Store package, combined with the
                // resolveActivity check, makes this return false when that app is absent, so the
                // caller falls back to a generic VIEW intent.
                intent.setPackage("com.android.vending");
                if (!(activity instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(intent);
                    return true;
                }
            }
            return false;
        }

        private static String convertMarketToGooglePlayUrl(String url) {
            if(!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                if(url.contains("market://details")) {
                    String appId = uri.getQueryParameter("id");
                    return "https://play.google.com/store/apps/details?id="+appId;
                } else if(url.contains("market://dev")) {
                    String accountname = uri.getQueryParameter("id");
                    return "https://play.google.com/store/apps/dev?id="+accountname;
                } else if(url.contains("market://search")) {
                    String keyword = uri.getQueryParameter("id");
                    return "http://play.google.com/store/search?q="+keyword;
                } else if(url.contains("market://apps/collection")) {
                    String collectionId = uri.getQueryParameter("id");
                    return "http://play.google.com/store/apps/collection/"+collectionId;
                }
            }
            return null;
        }

        private static boolean isGooglePlayUrl(String url) {
            if(!TextUtils.isEmpty(url)) {
                for (String googleUrl : sGooglePlayURLFormatList) {
                    if (url.contains(googleUrl)) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Only https URLs are checked against the Play patterns; every market: URL is converted
         * and tried, and all other schemes return false.
         */
        static boolean interceptUrlViaStartGooglePlay(Context activity, Uri uri) {
            if (TextUtils.equals(uri.getScheme(), "https")) {
                if(isGooglePlayUrl(uri.toString())) {
                    return gotoGooglePlay(activity, uri.toString());
                }
            }
            else if (TextUtils.equals(uri.getScheme(), "market")) {
                return gotoGooglePlay(activity, convertMarketToGooglePlayUrl(uri.toString()));
            }
            return false;
        }
    }

    public static TPUserAgentBuilder buildUAFor(String originalUA) {
        return TPUserAgentBuilder.forTeenpatti(originalUA);
    }

    /**
     * The constructor adds a product token of the configured WebView UA name and the version code,
     * then the original UA. Fields appended later follow in call order. build adds the value set
     * by last after all of them.
     */
    public static class TPUserAgentBuilder extends UserAgentPart.Builder {
        private String last;
        public TPUserAgentBuilder(String originalUA) {
            product(getAppCustomOptions().getProductWebViewUaName(),
                    String.valueOf(AppBasicInfo.getVersionCode()));
            add(originalUA, ";");
        }

        private static AppCustomOptions getAppCustomOptions() {
            // Options come from the implementation registered under this key and are fetched again
            // on every call.
            com.xl.basic.appcustom.base.IAppCustomBase appCustomBase = AppCustomBase.implementationOf("teenpatti");
            return appCustomBase.getAppCustomOptions();
        }

        public static TPUserAgentBuilder forTeenpatti(String originalUA) {
            TPUserAgentBuilder builder = new TPUserAgentBuilder(originalUA);
            // The original UA is also stored as the last value, so build ends the string with it
            // after the identity fields.
            builder.last(originalUA);
            builder.append("VersionName", AppBasicInfo.getVersionName(), true);
            builder.append("appFlavor", getAppCustomOptions().getProductFlavorVersion(), true);
            builder.append("channel", AppBasicInfo.getChannelId(), true);
            builder.append("productId", AppBasicInfo.getProductId(), true);
            builder.append("language", XLAuthHeaders.getPackageLanguageCode(), true);
            return builder;
        }

        public void append(String name, String value) {
            append(name, value, true);
        }

        public void append(String name, String value, boolean separator) {
            // Fields are added as "name/value", e.g. name "channel" with value "abc" gives
            // "channel/abc", with ";" or an empty string passed as the separator.
            add(name + "/" + value, separator ? ";" : "");
        }

        public void last(String name, String value) {
            last(name + "/" + value);
        }

        public void last(String value) {
            this.last = value;
        }

        @Override
        public UserAgentPart build() {
            // An empty or unset last value adds nothing before the parent builds the string.
            if (!TextUtils.isEmpty(last)) {
                add(last);
            }
            return super.build();
        }
    }
}
