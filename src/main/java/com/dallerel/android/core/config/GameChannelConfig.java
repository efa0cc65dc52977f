package com.dallerel.android.core.config;

import com.xl.basic.appcustom.impls.teenpatti.TeenpattiInfoManager;

import org.json.JSONObject;

/**
 * Channel switches of the game, read from the "game" extra of the package channel config
 * (teenpatti_package_config.json). A missing extra or key means the switch is off.
 */
public class GameChannelConfig {
    private static final String CHANNEL_EXTRA_GAME = "game";

    public static JSONObject getChannelExtraOfGame() {
        return TeenpattiInfoManager.getChannelExtra(CHANNEL_EXTRA_GAME);
    }

    /** The login screen signs in as guest by itself. */
    public static boolean isAutoGuestLogin() {
        return optGameFlag("auto_guest_login");
    }

    public static boolean isChannelHideLogout() {
        return optGameFlag("hide_logout");
    }

    public static boolean isChannelHideFacebookLogin() {
        return optGameFlag("hide_facebook_login");
    }

    public static boolean isChannelHideGoogleLogin() {
        return optGameFlag("hide_google_login");
    }

    public static boolean isChannelHideGuestLogin() {
        return optGameFlag("hide_guest_login");
    }

    /**
     * With no channel extra, or a missing key, the switch reads as false.
     */
    private static boolean optGameFlag(String key) {
        JSONObject extra = getChannelExtraOfGame();
        return extra != null && extra.optBoolean(key, false);
    }
}
