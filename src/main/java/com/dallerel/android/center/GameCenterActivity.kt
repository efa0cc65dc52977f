/*
 * Hosts the game center screen, which is a non-swipeable tab pager with a bottom navigation bar. A
 * presenter loads the tab configuration and calls back either updateTabs or showErrorView. The
 * pager and the bar stay hidden until updateTabs delivers tabs, and a failed load shows a lazily
 * inflated error view whose refresh button reloads the configuration. onCreate also registers a
 * connectivity receiver, which onDestroy unregisters, and it starts the IP limit, update, login
 * kickout and promotion checks. A back press goes to GameCenterNavControl first, then to an exit
 * confirmation dialog.
 */
package com.dallerel.android.center

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewStub

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager

import com.dallerel.android.R
import com.dallerel.android.app.iplimit.IPLimitUtils
import com.dallerel.android.center.bottomnav.BottomNavLayout
import com.dallerel.android.center.bottomnav.HomePageInfo
import com.dallerel.android.core.GameCoreModule
import com.dallerel.android.core.GameCoreModuleImpl
import com.dallerel.android.core.account.AccountUtils
import com.dallerel.android.core.util.LanguageUtils
import com.dallerel.android.main.LanguageEmptyActivity
import com.dallerel.android.pay.BigFunUtil
import com.xl.basic.coreutils.android.AndroidUtil
import com.xl.basic.coreutils.android.StatusBarUtil
import com.xl.basic.coreutils.concurrent.XLThreadPool
import com.xl.basic.coreutils.net.NetworkHelper
import com.xl.basic.share.teenpatti.ShareConst
import com.xl.basic.share.teenpatti.ShareHelper
import com.xl.basic.xlui.dialog.XLBasicAlertDialog
import com.xl.basic.xlui.view.ViewPagerEx
import com.xl.basic.xlui.widget.ErrorBlankView

class GameCenterActivity : AppCompatActivity(), GameCenterContract.View {

    private lateinit var mViewPager: ViewPagerEx
    /**
     * Shown only while page 0 is selected; every access uses ?., so a layout without home_pendant
     * still works.
     */
    private var mHomePendantView: View? = null
    private lateinit var mBottomNavLayout: BottomNavLayout
    private lateinit var mGameCenterNavControl: GameCenterNavControl
    private var mNetworkCheckReceiver: BroadcastReceiver? = null
    /**
     * True from onResume until onPause; the connectivity receiver reacts to any change during this
     * foreground period.
     */
    private var mIsActivityResume: Boolean = false
    /**
     * An incoming intent whose URI query has from=language sends the user to LanguageEmptyActivity
     * and closes this screen; see onNewIntent.
     */
    private val KEY_PAGE_FROM = "from"
    private val PAGE_FROM_SETTING_LANGUAGE = "language"

    /**
     * Inflated from its ViewStub on the first showErrorView call and reused after that.
     */
    private var mErrorView: ErrorBlankView? = null

    private lateinit var mGameCenterPresenter: GameCenterContract.Presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //设置透明状态栏
        StatusBarUtil.setStatusBarTransparent(this)
        setContentView(R.layout.activity_tp_game_center)

        // The presenter must exist before initView, because initView calls loadTabConfigData;
        // observing the lifecycle lets it follow this activity's lifecycle events.
        mGameCenterPresenter = GameCenterPresenter(this)
        lifecycle.addObserver(mGameCenterPresenter)

        initView()
        addNetworkCheck()
        checkIPLimited()
        GameCoreModuleImpl.initXBase(this)
        mGameCenterPresenter.checkAppUpdate(this)
        AccountUtils.initLoginKickoutMonitor(this)
        GameCenterOperatingHelper.tryShowHomePendant(this)
        GameCenterOperatingHelper.tryShowOperatingDialog(this)
    }

    private fun initView() {
        mHomePendantView = findViewById(R.id.home_pendant)
        mViewPager = findViewById(R.id.view_pager)
        mViewPager.setCanScroll(false)
        mBottomNavLayout = findViewById(R.id.layout_bottom_tab)
        mGameCenterNavControl = GameCenterNavControl()
        mGameCenterNavControl.setBottomNavLayout(mBottomNavLayout)

        // Both views stay hidden until updateTabs runs, so no empty pager or bar shows while
        // loading or after a failed load.
        mViewPager.visibility = View.GONE
        mBottomNavLayout.visibility = View.GONE
        mViewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // The pendant belongs to the first tab: selecting position 2 hides it, and going
                // back to 0 shows it again.
                if (position == 0) {
                    mHomePendantView?.visibility = View.VISIBLE
                } else {
                    mHomePendantView?.visibility = View.GONE
                }
            }
        })

        mGameCenterPresenter.loadTabConfigData()
    }

    override fun attachBaseContext(newBase: Context?) {
        // The base context is replaced by the one LanguageUtils returns, and the !! throws if the
        // framework passes null.
        super.attachBaseContext(LanguageUtils.attachBaseContext(newBase!!))
    }

    override fun onResume() {
        // The flag is set before super.onResume and cleared before super.onPause.
        mIsActivityResume = true
        super.onResume()
        mGameCenterNavControl.onActivityResume()
        checkNetwork(500)
    }

    override fun onPause() {
        mIsActivityResume = false
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onRestart() {
        super.onRestart()
    }

    override fun onDestroy() {
        // The receiver is registered only from onCreate, so each create and destroy pair registers
        // and unregisters it once.
        removeNetworkCheck()
        super.onDestroy()
        lifecycle.removeObserver(mGameCenterPresenter)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        GameCoreModule.getInstance().onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
        // Only the share request code goes to ShareHelper; the core module and BigFunUtil see
        // every result.
        if (requestCode == ShareConst.SHARE_REQUEST_CODE) {
            ShareHelper.getInstance().onActivityResult(this, requestCode, resultCode, data)
        }
        BigFunUtil.onActivityResult(requestCode, data)
    }

    /**
     * ip超限制提示
     */
    private fun checkIPLimited() {
        if (IPLimitUtils.isIPLimited()) {
            // The dialog is posted 400 ms later and skipped if the activity is finishing or
            // destroyed by then, so it never attaches to a dead window.
            XLThreadPool.executeOnUiThreadDelayed({
                if (AndroidUtil.isActivityFinishingOrDestroyed(this)){
                    return@executeOnUiThreadDelayed
                }
                // 弹出IP超权限的对话框
                IPLimitUtils.showForceExitDialog(this)
            }, 400)
        }
    }

    private fun checkNetwork(delayed: Long) {
    }

    private fun addNetworkCheck() {
        if (mNetworkCheckReceiver == null) {
            // The receiver is created only when absent, but registerReceiver runs on every call of
            // this method.
            mNetworkCheckReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    // The receiver acts only on CONNECTIVITY_ACTION, and only when the activity is
                    // resumed or a network is available; losing the network while paused is
                    // ignored.
                    if (TextUtils.equals(ConnectivityManager.CONNECTIVITY_ACTION, intent.action)
                        && (mIsActivityResume
                            || NetworkHelper.isNetworkAvailable(context)
                        )
                    ) {
                        checkNetwork(0)
                    }
                }
            }
        }
        registerReceiver(
            mNetworkCheckReceiver,
            IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        )
    }

    private fun removeNetworkCheck() {
        unregisterReceiver(mNetworkCheckReceiver);
    }

    override fun showErrorView() {
        //数据加载失败，显示错误页面
        if (mErrorView == null) {
            // A ViewStub can inflate only once, so the null check limits inflation, dark mode and
            // the transparent background to the first call.
            mErrorView = (findViewById<ViewStub>(R.id.error_blank_view_stub)
                .inflate()) as ErrorBlankView
            mErrorView?.let {
                mErrorView!!.setDarkMode(true)
                mErrorView!!.setBackgroundColor(Color.TRANSPARENT)
            }
        }
        mErrorView?.let { errorBlankView ->
            errorBlankView.visibility = View.VISIBLE
            errorBlankView.setBlankViewType(2)
            errorBlankView.setActionButton(
                this@GameCenterActivity.getString(R.string.commonui_refresh)
            ) { v ->
                errorBlankView.visibility = View.GONE
                mGameCenterPresenter.loadTabConfigData()
            }
        }
    }

    /**
     * Not part of GameCenterContract.View; it does nothing if the error view was never inflated.
     */
    fun hideErrorView() {
        mErrorView?.visibility = View.GONE
    }

    override fun updateTabs(tabConfigList: List<HomePageInfo>) {
        val fragmentManager = supportFragmentManager
        // Visibility is switched on only after the pages and tabs are set up, so both views appear
        // with their content.
        mGameCenterNavControl.setupWithViewPager(fragmentManager, mViewPager, tabConfigList)
        mViewPager.visibility = View.VISIBLE
        mBottomNavLayout.visibility = View.VISIBLE
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // An intent without data, or with any other from value, is ignored here.
        val uri = intent?.data
        val pageFrom = uri?.getQueryParameter(KEY_PAGE_FROM)
        if (PAGE_FROM_SETTING_LANGUAGE == pageFrom) {
            LanguageEmptyActivity.startSelf(this)
            doBack()
        }
    }

    private fun doBack() {
        finish()
    }

    override fun onBackPressed() {
        //移交管理类处理手机物理返回键按下事件
        if (mGameCenterNavControl.handleOnBackPressed()) {
            return
        }
        // Reached only when the nav control did not consume the back press; the app closes only if
        // the user confirms.
        showExitDlgAlertDialog()
    }

    private fun showExitDlgAlertDialog() {
        val dialog = XLBasicAlertDialog(this)
        dialog.apply {
            // Outside taps don't close the dialog; cancel, back and confirm all dismiss it, and
            // only confirm finishes the activity.
            setCanceledOnTouchOutside(false)
            setTitle(R.string.exit_app_dlg_msg)
            setMessage("")
            setCancelButtonText(R.string.dialog_button_text_cancel)
            setConfirmButtonText(R.string.dialog_button_text_confirm)
            setOnClickCancelButtonListener { dialog1, which ->
                dialog1?.dismiss()
            }
            setOnClickConfirmButtonListener { dialog1, which ->
                dialog1?.dismiss()
                finish()
            }
            setOnCancelListener {
                it?.dismiss()
            }
            show()
        }
    }
}
