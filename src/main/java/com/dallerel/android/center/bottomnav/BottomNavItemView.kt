/*
 * Shows one bottom-navigation tab that stacks a normal layout (icon plus title) and a separate
 * selected icon in the same frame, switching between them by alpha and scale. setNavInfo fills the
 * title and both icons, using a cached bitmap when one exists and otherwise a bundled drawable
 * chosen by navId. select and unselect either jump straight to the end state or run a 150 ms
 * shrink-out followed by a 150 ms grow-in. The view is disabled while an animation runs and
 * re-enabled when it ends.
 */
package com.dallerel.android.center.bottomnav

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.dallerel.android.R
import com.xl.basic.appcustom.impls.teenpatti.TeenpattiInfoManager

/**
 * 底部导航栏 单个 NavItemView
 */
class BottomNavItemView : FrameLayout {

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    /**
     * Duration of each phase, so a full animated switch takes two phases, 300 ms in all.
     */
    private val ANIMATION_DURATION = 150L

    private lateinit var mIvSelectedNav: ImageView
    private lateinit var mIvNormalNav: ImageView
    private lateinit var mTvNavTitle: TextView
    private lateinit var mLayoutNormalNav: View

    /**
     * Inflates into this frame itself and starts in the unselected look: the selected icon is
     * fully transparent and the normal layout is fully opaque.
     */
    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.layout_game_center_bottom_nav_item_view, this)
        mIvSelectedNav = findViewById(R.id.iv_selected_nav)
        mTvNavTitle = findViewById(R.id.tv_nav_title)
        mIvNormalNav = findViewById(R.id.iv_normal_nav)
        mLayoutNormalNav = findViewById(R.id.layout_normal_nav)
        mIvSelectedNav.alpha = 0f
        mLayoutNormalNav.alpha = 1f
    }

    /**
     * The title is resolved for the current language from TeenpattiInfoManager; each icon falls
     * back to a bundled drawable when BottomTabFileManager returns no bitmap.
     */
    fun setNavInfo(homePageInfo: HomePageInfo) {
        val infoManager = TeenpattiInfoManager.getInstance()
        mTvNavTitle.text = homePageInfo.getConfigNameByLanguageCode(infoManager.currentLanguageCode)
        val normalIconFile = BottomTabFileManager.getBitmap(homePageInfo.normalIconUrl)
        if (null != normalIconFile) {
            mIvNormalNav.setImageBitmap(normalIconFile)
        } else {
            mIvNormalNav.setImageResource(getDefaultIconResId(homePageInfo.navId))
        }
        val selectedIconFile = BottomTabFileManager.getBitmap(homePageInfo.selectedIconUrl)
        if (null != selectedIconFile) {
            mIvSelectedNav.setImageBitmap(selectedIconFile)
        } else {
            mIvSelectedNav.setImageResource(getSelectedDefaultIconResId(homePageInfo.navId))
        }
    }

    /**
     * Without animation only the selected icon's scale is reset; the normal layout is hidden by
     * alpha alone and keeps whatever scale it had.
     */
    fun select(isWithAnim: Boolean = true) {
        if (!isWithAnim) {
            mLayoutNormalNav.alpha = 0f
            mIvSelectedNav.alpha = 1f
            mIvSelectedNav.scaleX = 1f
            mIvSelectedNav.scaleY = 1f
            return
        }
        val normalNavScaleXOut = ObjectAnimator.ofFloat(mLayoutNormalNav, "scaleX", 1f, 0f).apply {
            duration = ANIMATION_DURATION
            interpolator = AccelerateInterpolator()
        }
        val normalNavScaleYOut = ObjectAnimator.ofFloat(mLayoutNormalNav, "scaleY", 1f, 0f).apply {
            duration = ANIMATION_DURATION
            interpolator = AccelerateInterpolator()
        }
        val normalNavAlphaOut = ObjectAnimator.ofFloat(mLayoutNormalNav, "alpha", 1f, 0f).apply {
            duration = ANIMATION_DURATION
            interpolator = AccelerateInterpolator()
        }
        val selectedNavScaleXIn = ObjectAnimator.ofFloat(mIvSelectedNav, "scaleX", 0f, 1f).apply {
            duration = ANIMATION_DURATION
            interpolator = DecelerateInterpolator()
        }
        val selectedNavScaleYIn = ObjectAnimator.ofFloat(mIvSelectedNav, "scaleY", 0f, 1f).apply {
            duration = ANIMATION_DURATION
            interpolator = DecelerateInterpolator()
        }
        val selectedNavAlphaIn = ObjectAnimator.ofFloat(mIvSelectedNav, "alpha", 0f, 1f).apply {
            duration = ANIMATION_DURATION
            interpolator = DecelerateInterpolator()
        }
        // The three selected-icon animators are grouped so they can be started as one step after
        // the normal layout's step.
        val selectedNavInAnim = AnimatorSet()
        selectedNavInAnim.playTogether(selectedNavScaleXIn, selectedNavScaleYIn, selectedNavAlphaIn)
        val animSet = AnimatorSet()
        // The normal layout shrinks and fades with acceleration over 150 ms, then the selected
        // icon grows and fades in with deceleration over the next 150 ms.
        animSet.play(normalNavScaleXOut).with(normalNavScaleYOut).with(normalNavAlphaOut).before(selectedNavInAnim)
        animSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                isEnabled = true
            }
        })
        // While disabled, a click listener set on this view does not fire, so a tab cannot be
        // clicked again mid-animation; the end listener re-enables it after both phases.
        isEnabled = false
        animSet.start()
    }

    /**
     * Reverses select: without animation it restores the normal layout's full alpha and scale and
     * only hides the selected icon by alpha.
     */
    fun unselect(isWithAnim: Boolean = true) {
        if (!isWithAnim) {
            mLayoutNormalNav.alpha = 1f
            mLayoutNormalNav.scaleX = 1f
            mLayoutNormalNav.scaleY = 1f
            mIvSelectedNav.alpha = 0f
            return
        }
        val normalNavIn = ObjectAnimator.ofFloat(mLayoutNormalNav, "scaleX", 0f, 1f).apply {
            duration = ANIMATION_DURATION
            interpolator = AccelerateInterpolator()
        }
        val normalNavIn2 = ObjectAnimator.ofFloat(mLayoutNormalNav, "scaleY", 0f, 1f).apply {
            duration = ANIMATION_DURATION
            interpolator = AccelerateInterpolator()
        }
        val normalNavIn3 = ObjectAnimator.ofFloat(mLayoutNormalNav, "alpha", 0f, 1f).apply {
            duration = ANIMATION_DURATION
            interpolator = AccelerateInterpolator()
        }
        val selectedNavOut1 = ObjectAnimator.ofFloat(mIvSelectedNav, "scaleX", 1f, 0f).apply {
            duration = ANIMATION_DURATION
            interpolator = DecelerateInterpolator()
        }
        val selectedNavOut2 = ObjectAnimator.ofFloat(mIvSelectedNav, "scaleY", 1f, 0f).apply {
            duration = ANIMATION_DURATION
            interpolator = DecelerateInterpolator()
        }
        val selectedNavOut3 = ObjectAnimator.ofFloat(mIvSelectedNav, "alpha", 1f, 0f).apply {
            duration = ANIMATION_DURATION
            interpolator = DecelerateInterpolator()
        }


        val out = AnimatorSet()
        out.playTogether(selectedNavOut1, selectedNavOut2, selectedNavOut3)

        val animSet = AnimatorSet()
        // Here the order is the other way round: the selected icon shrinks and fades out first,
        // and the normal layout grows back only after that set ends.
        animSet.play(normalNavIn).with(normalNavIn2).with(normalNavIn3).after(out)
        animSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                isEnabled = true
            }
        })
        // Disabled for the same reason as in select, until both phases have finished.
        isEnabled = false
        animSet.start()
    }

    /**
     * An unrecognised navId falls back to the home drawable, for example "rummy" maps to
     * game_center_tab_rummy, while "profile" maps to game_center_tab_home.
     */
    private fun getDefaultIconResId(navId: String) = when (navId) {
        "home" -> R.drawable.game_center_tab_home
        "invite" -> R.drawable.game_center_tab_invite
        "teenpatti" -> R.drawable.game_center_tab_tp
        "rummy" -> R.drawable.game_center_tab_rummy
        else -> R.drawable.game_center_tab_home
    }

    /**
     * Selected-state counterpart of getDefaultIconResId, also falling back to the home drawable.
     */
    private fun getSelectedDefaultIconResId(navId: String) = when (navId) {
        "home" -> R.drawable.game_center_tab_home_selected
        "invite" -> R.drawable.game_center_tab_invite_selected
        "teenpatti" -> R.drawable.game_center_tab_tp_selected
        "rummy" -> R.drawable.game_center_tab_rummy_selected
        else -> R.drawable.game_center_tab_home_selected
    }

}
