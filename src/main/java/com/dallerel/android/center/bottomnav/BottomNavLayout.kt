/*
 * Lays out a horizontal, centered row of BottomNavItemView tabs, built one per HomePageInfo by
 * setTabs. A click on a tab only reports its index, view and info to the registered listener.
 * Changing the highlighted tab happens only through select(pos), which unselects the previously
 * selected tab and selects the new one.
 */
package com.dallerel.android.center.bottomnav

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout

/**
 * 底部导航栏
 */
class BottomNavLayout : LinearLayout {

    constructor(context: Context?) : super(context) {
        initView(context)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    /**
     * The tab currently shown as selected, or null until select is first called.
     */
    private var mCurrentSelectedTabView: BottomNavItemView? = null
    internal var mOnTabSelectedListener: OnTabSelectedListener? = null
    private val mTabViewList = mutableListOf<BottomNavItemView>()

    private fun initView(context: Context?) {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
    }

    fun setOnTabSelectedListener(onTabSelectedListener: OnTabSelectedListener) {
        mOnTabSelectedListener = onTabSelectedListener
    }

    /**
     * Each call appends new tabs to the existing ones. The index given to the listener is the
     * position within this call's list.
     */
    fun setTabs(tabs: List<HomePageInfo>) {
        tabs.forEachIndexed { index, homePageInfo ->
            val navItemView = BottomNavItemView(context)
            navItemView.setNavInfo(homePageInfo)
            addView(navItemView)
            navItemView.setOnClickListener {
                mOnTabSelectedListener?.onTabSelected(index, navItemView, homePageInfo)
            }
            mTabViewList.add(navItemView)
        }
    }

    /**
     * pos must be a valid index into the tabs added so far, otherwise the list lookup throws.
     * Reselecting the current tab does nothing. The previous tab is always unselected with
     * animation, even when isWithAnim is false.
     */
    fun select(pos: Int, isWithAnim: Boolean = true) {
        val tab = mTabViewList[pos]
        if (tab == mCurrentSelectedTabView)
            return
        mCurrentSelectedTabView?.unselect()
        tab.select(isWithAnim)
        mCurrentSelectedTabView = tab
    }


    /**
     * Used when addView is called without params, so every tab gets width 0 and weight 1 and the
     * tabs share the row's width equally.
     */
    override fun generateDefaultLayoutParams(): LayoutParams {
        return LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT).also {
            it.weight = 1f
        }
    }

    interface OnTabSelectedListener {
        fun onTabSelected(pos: Int, tabView: BottomNavItemView, homePageInfo: HomePageInfo)
    }
}
