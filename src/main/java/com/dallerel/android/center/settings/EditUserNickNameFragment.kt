/*
 * Lets the user change their nickname. The edit field is prefilled from the locally stored account
 * info, and a text watcher keeps the confirm button unclickable while the trimmed text is empty. A
 * confirm tap checks the network, then sends the new name through UpdateUserInfoFetcher. The
 * loading overlay lives in the host activity; it is shown before the request and hidden in both
 * callbacks. Both callbacks run their work on the UI thread through the activity: on success the
 * returned JSON is saved as the user info and the page closes, and on failure a toast is shown and
 * the page stays open.
 */
package com.dallerel.android.center.settings

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dallerel.android.center.R
import com.dallerel.android.center.settings.utils.UpdateUserInfoFetcher
import com.dallerel.android.center.settings.view.ClearEditText
import com.dallerel.android.core.GameCoreModule
import com.xl.basic.coreutils.net.NetworkHelper
import com.xl.basic.network.client.BaseNetworkClient
import com.xl.basic.xlui.widget.NavigationTitleBar
import com.xl.basic.xlui.widget.toast.XLToast

import org.json.JSONObject

/**
 * ChangeUserNickName page.
 */
class EditUserNickNameFragment : BaseSettingsFragment() {

    private var mUserNickNameEdit: ClearEditText? = null
    /**
     * Assigned only after the text watcher is attached, and the watcher's calls on it are
     * null-safe.
     */
    private var mConfirmBtn: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tp_edit_user_nick_name, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    private fun initView(view: View) {
        view.findViewById<NavigationTitleBar>(R.id.nav_title_bar)?.apply {
            setTitle(R.string.tp_settings_edit_nick_name)
            setOnBackClick(object : View.OnClickListener {
                override fun onClick(v: View) {
                    finishSelf()
                }
            })
        }
        mUserNickNameEdit = view.findViewById(R.id.nick_name_edit)
        val userInfo = GameCoreModule.getInstance().accountManager?.localUserInfo
        // The text is set before the watcher is attached, so this prefill does not change the
        // confirm button's state. With no local user info, no name is filled in.
        mUserNickNameEdit?.setText(if (userInfo != null) userInfo.name else null)
        mUserNickNameEdit?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // For example, text of only spaces trims to empty, so the button shows as pressed
                // and is made unclickable. A null Editable counts as non-empty.
                mConfirmBtn?.setPressed((s != null && s.trim().isEmpty()))
                mConfirmBtn?.setClickable(!(s != null && s.trim().isEmpty()))
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        mConfirmBtn = view.findViewById(R.id.btn_confirm)
        mConfirmBtn?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // When offline it returns before the loading overlay is shown or any request is
                // made.
                if (!NetworkHelper.isNetworkAvailable(activity)) {
                    XLToast.showNoNetworkToast(activity)
                    return
                }
                // The raw field text is sent without trimming.
                val nickName = mUserNickNameEdit?.text.toString()
                changeUserNickName(nickName)
            }

        })
    }

    private fun changeUserNickName(newUserNickName: String) {
        showLoading()
        UpdateUserInfoFetcher.requestModifyUserInfo(
                "", newUserNickName,
                object : BaseNetworkClient.ResponseListener<JSONObject> {
                    // Work is posted through the activity to the UI thread. If the fragment has no
                    // activity by then, nothing runs, so the user info is not saved and the page
                    // stays.
                    override fun onSuccess(data: JSONObject) {
                        activity?.runOnUiThread {
                            GameCoreModule.getInstance().accountManager?.loginManager?.saveUserInfo(data)
                            hideLoading()
                            finishSelf()
                        }
                    }

                    // Every failure shows the nickname-exists message, whatever the error info
                    // holds, and the page stays open so the user can edit the name and retry.
                    override fun onFail(errorInfo: BaseNetworkClient.ErrorInfo) {
                        activity?.runOnUiThread {
                            hideLoading()
                            XLToast.showToast(activity, R.string.tp_settings_user_nickname_exists)
                        }
                    }
                }
        )
    }

    /**
     * The overlay is looked up in the activity's view tree, not the fragment's. If there is no
     * activity or no such view, nothing happens.
     */
    private fun showLoading() {
        activity?.let {
            it.findViewById<View?>(R.id.loading_layout)?.visibility = View.VISIBLE
        }
    }

    private fun hideLoading() {
        activity?.let {
            it.findViewById<View?>(R.id.loading_layout)?.visibility = View.GONE
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(from: String): EditUserNickNameFragment {
            val fragment = EditUserNickNameFragment()
            return fragment
        }
    }
}
