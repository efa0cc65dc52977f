/*
 * Shows a bottom-anchored, full-width dialog for picking an avatar from the album or the camera.
 * The caller registers a listener through setOnClickListener, and each option click notifies it
 * and then closes the dialog. onCreate loads the layout, attaches click handlers in initView, and
 * only then restyles the window.
 */
package com.dallerel.android.center.settings.dialog

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import com.dallerel.android.center.R
import com.xl.basic.xlui.dialog.XLBasicAlertDialog

/**
 * Handles its own option clicks and the back key. Callbacks go to the single listener held in
 * mListener.
 */
class AvatarSelectDialog(context: Context) : XLBasicAlertDialog(context), DialogInterface.OnKeyListener, View.OnClickListener {

    /**
     * Stays null until setOnClickListener is called. While it is null, the safe calls skip
     * notification and clicks only dismiss.
     */
    private var mListener: OnClickListener? = null

    interface OnClickListener {
        fun onAlbumClick()
        fun onPhotoClick()
        fun onCancel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tp_dialog_user_info_avatar_select)
        initView()
        // The layout attributes are edited in place and then written back to the window so the
        // bottom gravity, the full width and the animation style take effect.
        window?.apply {
            attributes?.apply {
                gravity = Gravity.BOTTOM
                width = ViewGroup.LayoutParams.MATCH_PARENT
                this.windowAnimations = R.style.AvatarDialogStyle
                window!!.attributes = this
            }
        }
    }

    private fun initView() {
        findViewById<View>(R.id.select_from_album).setOnClickListener(this)
        findViewById<View>(R.id.select_from_photo).setOnClickListener(this)
        // The cancel view gets its own lambda, which replaces this dialog as its click listener,
        // so a tap on it only dismisses.
        findViewById<View>(R.id.cancel_btn).setOnClickListener { dismiss() }
    }

    /**
     * Maps the clicked view's id to the matching listener callback. Unknown ids notify nothing,
     * and every click ends in dismiss().
     */
    override fun onClick(v: View?) {
        v?.let {
            when(it.id) {
                R.id.select_from_album -> {
                    mListener?.onAlbumClick()
                }
                R.id.select_from_photo -> {
                    mListener?.onPhotoClick()
                }
                R.id.cancel_btn -> {
                    mListener?.onCancel()
                }
            }
        }
        dismiss()
    }

    /**
     * Closes on the back key and returns true to consume it. All other keys return false and get
     * default handling.
     */
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                dismiss()
                true
            }
            else -> false
        }
    }

    fun setOnClickListener(listener: OnClickListener) {
        mListener = listener
    }
}
