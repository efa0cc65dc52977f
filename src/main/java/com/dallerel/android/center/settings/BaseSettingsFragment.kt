/*
 * Base for settings screens: it swaps fragments into fragment_container with slide animations and
 * adds each to the back stack. It closes a screen by popping the stack, or by sending back to the
 * activity when one entry or none remains.
 */
package com.dallerel.android.center.settings

import androidx.fragment.app.Fragment
import com.dallerel.android.center.R

open class BaseSettingsFragment : Fragment() {

    fun startFragment(fragment: Fragment) {
        fragmentManager?.beginTransaction()?.setCustomAnimations(
            R.anim.tp_slide_right_in,
            R.anim.tp_slide_left_out,
            R.anim.tp_slide_left_in,
            R.anim.tp_slide_right_out
        )?.replace(R.id.fragment_container, fragment)?.addToBackStack(null)?.commit()
    }

    fun finishSelf() {
        fragmentManager?.let {
            if (it.backStackEntryCount > 1) {
                it.popBackStack()
            } else {
                activity?.onBackPressed()
            }
        }
    }

    fun finishActivity() {
        activity?.finish()
    }

}
