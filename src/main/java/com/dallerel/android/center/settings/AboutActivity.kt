/*
 * Shows an About screen with the app name and version, and links to the terms and privacy pages.
 * Double-tapping the logo opens a hidden dialog listing app, device and account details. The
 * dialog text is built from a map sorted by key, and the same text can be copied to the clipboard.
 */
package com.dallerel.android.center.settings

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dallerel.android.center.R
import com.dallerel.android.core.GameCoreModule
import com.dallerel.android.core.config.H5UrlConfig
import com.dallerel.android.core.deviceid.TPDeviceIdSolution
import com.dallerel.android.core.games.webview.GameBrowserUtil
import com.dallerel.android.xlbasic.AppBasicInfo
import com.xl.basic.coreutils.android.SysUtil
import com.xl.basic.coreutils.misc.ConvertUtil
import com.xl.basic.xlui.widget.NavigationTitleBar

class AboutActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tp_about)
        initViews()
    }

    private fun initViews() {
        findViewById<NavigationTitleBar>(R.id.nav_title_bar)?.apply {
            setTitle(R.string.tp_settings_about)
            setOnBackClick {
                finish()
            }
        }

        val appName = getString(R.string.app_name)
        val versionName = GameCoreModule.getInstance().gameCoreInfo.versionName
        // The label is the app name followed by "V" and the version name from the core module.
        findViewById<TextView>(R.id.tv_app_name_version)?.apply {
            text = "$appName V$versionName"
        }

        // Both entries open the in-app browser with a page URL taken from H5UrlConfig.
        findViewById<View>(R.id.entry_terms)?.setOnClickListener {
            openBrowser(H5UrlConfig.getUserTermsPageUrl())
        }
        findViewById<View>(R.id.entry_privacy)?.setOnClickListener {
            openBrowser(H5UrlConfig.getUserPrivacyPageUrl())
        }

        // 双击tp图标，显示应用信息
        DoubleTapDetector().build(findViewById(R.id.app_logo), object : GestureDetector.SimpleOnGestureListener() {
            override fun onDoubleTap(e: MotionEvent): Boolean {
                showAppInfoDialog()
                return true
            }
        })
    }

    /**
     * Passes the URL to GameBrowserUtil with fixed extra arguments, including the "about" source
     * tag.
     */
    fun openBrowser(pageUrl: String?) {
        GameBrowserUtil.gotoBrowser(this, pageUrl, "", 1, "about")
    }

    private fun showAppInfoDialog() {
        // Starts from the map built by AppBasicInfo and adds system values under SYS- keys;
        // ConvertUtil formats the memory figures as byte-unit strings.
        val dailyMap = AppBasicInfo.build()
        dailyMap.put("SYS-Imei", SysUtil.getImei(this))
        dailyMap.put("SYS-Serial", TPDeviceIdSolution.getSerial())
        dailyMap.put("SYS-AndroidId", TPDeviceIdSolution.getAndroidId(this))
        dailyMap.put("SYS-WifiMac", SysUtil.getWifiMacAddress(this))
        dailyMap.put("SYS-SdkInt", Build.VERSION.SDK_INT)
        dailyMap.put("SYS-Version", Build.VERSION.RELEASE)
        dailyMap.put("SYS-Brand", Build.BRAND)
        dailyMap.put("SYS-MemAvail", ConvertUtil.convertToBytesUnitString(SysUtil.getAvailMemory(this), 0))
        dailyMap.put("SYS-Mem", ConvertUtil.convertToBytesUnitString(SysUtil.getTotalMemory(this), 0))

        // Build type and flavor are fixed strings written here.
        dailyMap.put("Build-Type", "release")
        dailyMap.put("Build-Flavor", "stable")

        // Account keys are added only when an account manager exists. A signed-in user gets a
        // name, a uid and a type, checked as google, then facebook, then guest. A signed-out user
        // gets uid 0 and no type.
        val accountManager = GameCoreModule.getInstance().accountManager
        if (accountManager != null) {
            if (accountManager.hasLoginUser()) {
                dailyMap.put("USER-name", accountManager.localUserInfo.name)
                dailyMap.put("USER-uid", accountManager.localUserInfo.userId)
                if (accountManager.userInfoManager.isAccountGoogle()) {
                    dailyMap.put("USER-type", "google")
                } else {
                    if (accountManager.userInfoManager.isAccount()) {
                        dailyMap.put("USER-type", "facebook")
                    } else {
                        dailyMap.put("USER-type", "guest")
                    }
                }
            } else {
                dailyMap.put("USER-uid", 0)
            }
        }

        var allInfo = ""
        // Sorting by key groups the entries by prefix, for example Build- before SYS- before
        // USER-. Each line is prefixed with CRLF, so the message starts with a line break.
        val treeMap = dailyMap.toMap().toSortedMap()
        for (entry in treeMap) {
            allInfo = allInfo + "\r\n" + entry.key + ": " + entry.value
        }

        val dialogBuild = AlertDialog.Builder(this as Context)
        dialogBuild.setTitle("ApplicationInformation")
        dialogBuild.setMessage(allInfo)
        dialogBuild.setPositiveButton("  OK  ") { dialog: DialogInterface, which: Int ->
            dialog.dismiss()
        }
        // Copy dismisses the dialog first, then puts the same text on the clipboard under the
        // "teenpatti" label.
        dialogBuild.setNegativeButton(" Copy ") {dialog: DialogInterface, which: Int ->
            dialog.dismiss()
            copyToClipboard(applicationContext, allInfo, "teenpatti")
        }

        // Any exception from creating or showing the dialog is caught and printed, so the activity
        // keeps running.
        try {
            dialogBuild.create().show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun copyToClipboard(context: Context, text: String, label: String?) {
        val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // A null label becomes an empty string for the clip description.
        clipboardManager?.setPrimaryClip(ClipData.newPlainText(label ?: "", text))
    }


    /**
     * Routes every touch on one view into a GestureDetector so the listener passed in can receive
     * double taps.
     */
    class DoubleTapDetector {
        private var mGestureDetector: GestureDetector? = null

        fun build(view: View, listener: GestureDetector.SimpleOnGestureListener): DoubleTapDetector {
            mGestureDetector = GestureDetector(view.context, listener)
            view.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent): Boolean {
                    mGestureDetector!!.onTouchEvent(event)
                    // Returning true consumes every touch, so the view's own touch and click
                    // handling does not receive these events.
                    return true
                }
            })
            return this
        }
    }

}
