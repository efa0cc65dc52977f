/*
 * Base activity for full-screen immersive game pages. Whenever the window gains focus it hides the
 * status and navigation bars at once, then again one second later. The delayed hide uses one
 * reusable Runnable posted on the decor view, and any pending run is removed before re-posting, so
 * at most one delayed hide is queued. Subclasses call setFullScreenMode, and because
 * requestWindowFeature must run before content is set, that call belongs early in onCreate, before
 * setContentView.
 */
package com.dallerel.android.core.games.webview;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.xl.basic.coreutils.log.XLLog;

public class GameFullScreenBaseActivity extends AppCompatActivity {
    /**
     * Created once and reused, so removeCallbacks can find and cancel the pending instance.
     */
    private Runnable mDelayHideSystemUI;

    public String getTAG() {
        // Uses the runtime subclass name, so log tags show the concrete activity.
        return this.getClass().getSimpleName();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        XLLog.d(getTAG(), "onWindowFocusChanged: " + hasFocus);
        if (hasFocus) {
            hideSystemUI();
            // Hide System UI again after 1s.
            postDelayedHideSystemUI();
        }
    }

    protected void postDelayedHideSystemUI() {
        if (mDelayHideSystemUI == null) {
            mDelayHideSystemUI = new Runnable() {
                @Override
                public void run() {
                    XLLog.d(getTAG(), "hideSystemUI - postDelayed");
                    hideSystemUI();
                }
            };
        }
        getWindow().getDecorView().removeCallbacks(mDelayHideSystemUI);
        getWindow().getDecorView().postDelayed(mDelayHideSystemUI, 1000);
    }

    protected void hideSystemUI() {
        XLLog.d(getTAG(), "hideSystemUI");
        View decorView = getWindow().getDecorView();
        // Hide the status bar and the navigation bar.

        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                |View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                |View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                |View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                |View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                |View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
    }

    protected void setFullScreenMode() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        hideSystemUI();
    }
}
