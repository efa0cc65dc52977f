/*
 * Shows the user's avatar, nickname and user id, taken from the account manager's local user info,
 * and offers nickname editing and logout. initViews binds the views, fills them once and wires the
 * clicks. onResume calls refreshUserInfoUI to reload the avatar and nickname, so edits made on the
 * nickname page appear on return. Logout goes from the button to a confirmation dialog to
 * logout(), which checks the network before calling AccountUtils.doUserLogout, whose first
 * callback finishes the activity.
 */
package com.dallerel.android.center.settings

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.dallerel.android.center.R
import com.dallerel.android.center.settings.utils.ImageDisplayHelper
import com.dallerel.android.center.settings.view.TPSettingsEntryItemView
import com.dallerel.android.core.GameCoreModule
import com.dallerel.android.core.account.AccountUtils
import com.dallerel.android.core.config.GameChannelConfig
import com.xl.basic.coreutils.net.NetworkHelper
import com.xl.basic.xlui.dialog.XLBasicAlertDialog
import com.xl.basic.xlui.widget.NavigationTitleBar
import com.xl.basic.xlui.widget.toast.XLToast

class UserInfoFragment : BaseSettingsFragment() {
    companion object {
        @JvmStatic
        fun newInstance(from: String) : UserInfoFragment {
            val fragment = UserInfoFragment()
            return fragment
        }
    }

    /**
     * Both fields are assigned in initViews. refreshUserInfoUI reads them in onResume, which
     * relies on onViewCreated having run first.
     */
    private lateinit var mUserAvatarImage: ImageView
    private lateinit var mUserNickNameTXView: TPSettingsEntryItemView

    override
    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tp_user_info, container, false)
    }

    override
    fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
    }

    private
    fun initViews(view: View) {
        view.findViewById<NavigationTitleBar>(R.id.nav_title_bar)?.let {
            it.setTitle(R.string.tp_settings_user_information)
            it.setOnBackClick { finishSelf() }
        }
        this.mUserAvatarImage = view.findViewById(R.id.avatar)
        view.findViewById<View>(R.id.avatar_layout).setOnClickListener { }
        this.mUserNickNameTXView = view.findViewById(R.id.user_info_nick_name)
        val localUserInfo = GameCoreModule.getInstance().accountManager?.localUserInfo
        // If the account manager or its user info is null, a null URL is passed to the helper
        // together with the default avatar drawable.
        this.showUserAvatarImage(localUserInfo?.picture)
        this.mUserNickNameTXView.setDesc(localUserInfo?.name)
        this.mUserNickNameTXView.setDescTextVisibility(View.VISIBLE)
        this.mUserNickNameTXView.setOnClickListener(View.OnClickListener {
            // Clicks that arrive while the fragment has no activity are ignored.
            if (this.activity == null) {
                return@OnClickListener
            }
            this.startEditNickNamePage()
        })

        view.findViewById<TPSettingsEntryItemView>(R.id.user_info_uid).apply {
            // String concatenation turns a null userId, or a null manager or user info, into the
            // text "null".
            setDesc("" + GameCoreModule.getInstance().accountManager?.localUserInfo?.userId)
            setDescTextVisibility(View.VISIBLE)
            // The arrow is hidden and the click does nothing, so the uid row only displays.
            setViewArrowVisible(View.GONE)
            setOnClickListener { }
        }

        view.findViewById<View>(R.id.user_info_logout).apply {
            setOnClickListener { showLogoutConfirmDialog() }
            // The click listener is still set, but the channel config can hide the whole logout
            // row.
            if (GameChannelConfig.isChannelHideLogout()) {
                visibility = View.GONE
            }
        }
    }

    override
    fun onResume() {
        super.onResume()
        // Only the avatar and nickname are reloaded here; the uid text is set once in initViews.
        this.refreshUserInfoUI()
    }

    private
    fun refreshUserInfoUI() {
        val localUserInfo = GameCoreModule.getInstance().accountManager?.localUserInfo
        this.showUserAvatarImage(localUserInfo?.picture)
        this.mUserNickNameTXView.setDesc(localUserInfo?.name)
    }

    private
    fun showLogoutConfirmDialog() {
        // Copying the property into a local lets the null check hold for the rest of the method.
        val context = context
        if (context != null) {
            val xlAlertDialog = XLBasicAlertDialog(context)
            xlAlertDialog.setTitle(R.string.tp_settings_logout_tips)
            xlAlertDialog.setOnClickConfirmButtonListener(
                DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
                    this.logout()
                }
            )
            xlAlertDialog.show()
        }
    }

    private
    fun logout() {
        val activity = activity
        // The no-network toast is shown only when an activity exists. With a null activity the
        // check is skipped and doUserLogout is still called with null.
        if (activity != null && !NetworkHelper.isNetworkAvailable(activity)) {
            XLToast.showNoNetworkToast(activity)
            return
        }
        // The first callback finishes the hosting activity and the second is empty; the tag string
        // and the trailing true are passed through as fixed values.
        AccountUtils.doUserLogout(
            activity,
            "side_menu_logout",
            Runnable { this.finishCurrentActivity() },
            Runnable { },
            true
        )
    }

    private
    fun showUserAvatarImage(imgUrl: String?) {
        // activity is passed as the context and may be null if the fragment is detached.
        ImageDisplayHelper.displayUserAvatarImage(activity, imgUrl, R.drawable.tp_default_user_ic, mUserAvatarImage)
    }

    private
    fun startEditNickNamePage() {
        // When the nickname fragment closes and this one resumes, onResume shows the updated name.
        startFragment(EditUserNickNameFragment.newInstance(""))
    }

    private
    fun finishCurrentActivity() {
        val activity = activity
        activity?.finish()
    }
}
