/*
 * Links a bottom navigation bar to a ViewPager of web-view pages. Call setBottomNavLayout before
 * setupWithViewPager. Setup keeps the full tab list and splits it: type-3 tabs open a browser, and
 * every other tab becomes one pager page. Bar taps move the pager through select, and pager swipes
 * map back to a bar index by navId, so the two stay in step. Returning from a type-3 tab (via
 * onActivityResume) and pressing back both lead to the first fragment tab.
 */
package com.dallerel.android.center

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.dallerel.android.center.base.BaseStatePagerAdapter
import com.dallerel.android.center.base.PageFactory
import com.dallerel.android.center.base.TabInfo
import com.dallerel.android.center.bottomnav.BottomNavItemView
import com.dallerel.android.center.bottomnav.BottomNavLayout
import com.dallerel.android.center.bottomnav.HomePageInfo
import com.dallerel.android.core.games.webview.GameBrowserUtil
import com.xl.basic.appcustom.impls.teenpatti.TeenpattiInfoManager
import com.xl.basic.coreutils.concurrent.XLThreadPool
import com.xl.basic.xlui.view.ViewPagerEx
import org.cocos2dx.lua.AppApplication

class GameCenterNavControl {

    /**
     * Every configured tab in bar order; bar positions passed to select refer to this list.
     */
    private val mTabConfigList = ArrayList<HomePageInfo>()
    /**
     * Non-type-3 tabs in navList order; index i here is pager page i.
     */
    private val mWebViewTabList = ArrayList<HomePageInfo>()

    private val mGameTabList = ArrayList<HomePageInfo>()

    private lateinit var mBottomNavLayout: BottomNavLayout
    private lateinit var mViewPager: ViewPagerEx
    private lateinit var mPagerAdapter: BaseStatePagerAdapter

    /**
     * Set by a type-3 tap so that the next onActivityResume returns to home once.
     */
    private var mIsNeedSwitchToHome: Boolean = false

    fun setBottomNavLayout(bottomNavLayout: BottomNavLayout) {
        mBottomNavLayout = bottomNavLayout
    }

    fun setupWithViewPager(fm: FragmentManager?, viewPager: ViewPagerEx, navList: List<HomePageInfo>) {
        mTabConfigList.clear()
        mTabConfigList.addAll(navList)
        mBottomNavLayout.setTabs(navList)
        mBottomNavLayout.setOnTabSelectedListener(object : BottomNavLayout.OnTabSelectedListener{
            override fun onTabSelected(pos: Int, tabView: BottomNavItemView, homePageInfo: HomePageInfo) {
                select(pos, homePageInfo)
                // Type-3 tabs have no page, so the browser opens 400 ms later on the UI thread,
                // and the flag brings the bar back home when the activity resumes.
                if (homePageInfo.type == 3) {
                    mIsNeedSwitchToHome = true
                    XLThreadPool.executeOnUiThreadDelayed({
                        GameBrowserUtil.gotoBrowser(AppApplication.getCurrentActivity() , homePageInfo.url, 1, "bottomtab_click")
                    }, 400)
                }
                BottomTabReporter.reportBottomTabClick(homePageInfo.navId, homePageInfo.type)
            }
        })


        mPagerAdapter = BaseStatePagerAdapter(fm, TAG)
        createTabs(navList)

        mViewPager = viewPager
        mViewPager.adapter = mPagerAdapter
        // Keeps every page alive; e.g. navList types [1, 2, 3, 1] give three pages and a limit of
        // 3.
        mViewPager.offscreenPageLimit = mWebViewTabList.size

        mViewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Pager positions skip type-3 tabs, so map by navId: with types [1, 2, 3, 1], page
                // 2 is the fourth tab, bar index 3.
                mBottomNavLayout.select(getBottomIndex(mWebViewTabList[position]))
            }
        })

        //tab栏选中第一位
        mBottomNavLayout.select(0, false)
        //ViewPager回到第一个fragment
        mViewPager.setCurrentItem(0, false)
    }

    /**
     * Linear search by navId, falling back to 0 when nothing matches.
     */
    private fun getBottomIndex(homePageInfo: HomePageInfo): Int {
        mTabConfigList.forEachIndexed { index, info ->
            if (info.navId == homePageInfo.navId) {
                return index
            }
        }
        return 0
    }

    private fun createTabs(navList: List<HomePageInfo>?) {
        if (navList == null) {
            return
        }
        mGameTabList.clear()
        mWebViewTabList.clear()
        navList.forEach {
            if (it.type == 3) {
                mGameTabList.add(it)
            } else  {
                mWebViewTabList.add(it)
            }
        }

        val factory = NavPageFactory()
        mWebViewTabList.forEach {
            // The title comes from the config for the current Teenpatti language code, and one
            // shared factory builds every page.
            val tabInfo = TabInfo(it.navId, it.getConfigNameByLanguageCode(TeenpattiInfoManager.getInstance().currentLanguageCode))
            tabInfo.homePageInfo = it
            tabInfo.pageFactory = factory
            mPagerAdapter.appendTab(tabInfo)
        }
    }


    fun getCurrentFragment(): Fragment? {
        return if (mViewPager == null) {
            null
        } else mPagerAdapter.getItem(mViewPager.currentItem)
    }

    /**
     * Only fragment tabs move the pager, to their fragmentIndex; the bar is always told the
     * position, with isFragmentTab as its second argument.
     */
    private fun select(pos: Int, homePageInfo: HomePageInfo) {
        if (homePageInfo.isFragmentTab) {
            mViewPager.setCurrentItem(homePageInfo.fragmentIndex, false)
        }
        mBottomNavLayout.select(pos, homePageInfo.isFragmentTab)
    }

    /**
     * Builds a WebViewPageFragment from the tab's url, passing true only for type 1.
     */
    class NavPageFactory : PageFactory {


        override fun newInstance(position: Int, tabInfo: TabInfo): Fragment? {
            val info = tabInfo.homePageInfo
            return WebViewPageFragment.newInstance(info.url, info.type == 1)
        }
    }

    fun onActivityResume() {
        if (mIsNeedSwitchToHome) {
            switchToHome()
            mIsNeedSwitchToHome = false
        }
    }

    /**
     * Returns false at pager item 0 so the caller handles back; otherwise goes home and consumes
     * the press.
     */
    fun handleOnBackPressed(): Boolean {
         if (isFirstTab()) {
             return false
         } else {
             switchToHome()
             return true
         }
    }


    private fun isFirstTab() :Boolean {
        return mViewPager.currentItem == 0
    }

    /**
     * Selects the first tab marked isFragmentTab and does nothing if none is.
     */
    private fun switchToHome() {
        mTabConfigList.forEachIndexed { index, info ->
            if (info.isFragmentTab) {
                select(index, info)
                return
            }
        }
    }

    companion object {
        const val TAG = "GameCenterNavControl"
    }
}
