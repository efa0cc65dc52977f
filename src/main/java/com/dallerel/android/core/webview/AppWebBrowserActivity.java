/*
 * Web browser screen built on the library's WebBrowserActivity. It picks its orientation from the
 * loaded URL, sets the title-bar text color from an intent flag, swaps in a dark back arrow, and
 * passes activity results on to GameCoreModule. navigationIntent builds the launch Intent with
 * dark mode switched on.
 */
package com.dallerel.android.core.webview;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.ActionBar;

import com.dallerel.android.core.GameCoreModule;
import com.dallerel.android.core.R;
import com.dallerel.library.webview.WebBrowserActivity;

public class AppWebBrowserActivity extends WebBrowserActivity {

    public static final String INTENT_EXTRA_DARK_MODE = "dark_mode";

    /**
     * Always stores dark_mode true in the extras bundle handed to the base class's fuller
     * overload.
     */
    public static Intent navigationIntent(Context context, String url, String title) {
        Bundle extra = new Bundle();
        extra.putBoolean(INTENT_EXTRA_DARK_MODE, true);
        return navigationIntent(context, url, title, true, 0, false, false, extra);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and works only from the launching intent's "url" extra.
        setRequestOrientationByUrl();
        super.onCreate(savedInstanceState);
        getIntent().getIntExtra("innner", 0);
        getIntent().getBooleanExtra("statusbarTransparent", false);
        // Defaults to true when the extra is absent.
        boolean textDark = getIntent().getBooleanExtra(INTENT_EXTRA_DARK_MODE, true);
        setTitleBarForecolor(textDark);
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setHomeAsUpIndicator(R.drawable.tp_browser_ic_arrow_left_dark);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The base class handles the result first, then the game core module receives it.
        GameCoreModule.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    //通过url的query参数来控制activity是横屏还是竖屏开启。
    private void setRequestOrientationByUrl() {
        if (getIntent() == null) {
            return;
        }
        String url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        if (uri == null) {
            return;
        }
        String query = uri.getQueryParameter("xl_orientation");
        // The screen stays portrait unless the URL carries a digits-only xl_orientation value.
        // "-1" fails the digit check, and "99999999999" passes it but overflows int, so both keep
        // portrait, while "0" requests landscape.
        int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        if (!TextUtils.isEmpty(query) && TextUtils.isDigitsOnly(query)) {
            try {
                orientation = Integer.parseInt(query);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        setRequestedOrientation(orientation);
    }
}
