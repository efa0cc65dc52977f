/*
 * Converts between dp, sp and pixels using the screen's display metrics, shows short or long
 * toasts, and reads the default display's size in pixels. The Context versions do the work. The
 * Fragment, View and ViewHolder versions only forward to their context or itemView, so all of them
 * share one formula.
 */
package one.library.commonktx

import android.content.Context
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

fun Context.dp2px(dpValue: Float): Int {
    val metrics = resources.displayMetrics
    val scale = metrics.density
    // Adding 0.5 before toInt rounds to the nearest value for non-negative input. At density 2.75,
    // 10 dp gives 27.5 + 0.5 = 28.0, so 28 px. toInt truncates toward zero, so negative input is
    // not rounded the same way.
    return (dpValue * scale + 0.5f).toInt()
}


fun Context.px2dp(pxValue: Float): Int {
    val scale = resources.displayMetrics.density
    // The inverse of dp2px with the same rounding. At density 2.75, 28 px gives 10.18 + 0.5, so 10
    // dp.
    return (pxValue / scale + 0.5f).toInt()
}


fun Context.sp2px(spValue: Float): Int {
    // scaledDensity includes the user's font size setting, unlike density, so sp results change
    // when that setting changes.
    val fontScale = resources.displayMetrics.scaledDensity
    return (spValue * fontScale + 0.5f).toInt()
}


fun Context.px2sp(pxValue: Float): Int {
    val fontScale = resources.displayMetrics.scaledDensity
    return (pxValue / fontScale + 0.5f).toInt()
}

fun Fragment.dp2px(dpValue: Float): Int {
    // context!! throws NullPointerException if the fragment is not attached to a host.
    return context!!.dp2px(dpValue)
}

fun Fragment.px2dp(pxValue: Float): Int {
    return context!!.px2dp(pxValue)
}

fun Fragment.sp2px(dpValue: Float): Int {
    return context!!.sp2px(dpValue)
}

fun Fragment.px2sp(pxValue: Float): Int {
    return context!!.px2sp(pxValue)
}

fun View.px2dp(pxValue: Float): Int {
    return context!!.px2dp(pxValue)
}

fun View.dp2px(dpValue: Float): Int {
    return context!!.dp2px(dpValue)
}

fun View.sp2px(dpValue: Float): Int {
    return context!!.sp2px(dpValue)
}

fun View.px2sp(pxValue: Float): Int {
    return context!!.px2sp(pxValue)
}

fun RecyclerView.ViewHolder.px2dp(pxValue: Float): Int {
    return itemView.px2dp(pxValue)
}

fun RecyclerView.ViewHolder.dp2px(dpValue: Float): Int {
    return itemView.dp2px(dpValue)
}

fun RecyclerView.ViewHolder.sp2px(dpValue: Float): Int {
    return itemView.sp2px(dpValue)
}

fun RecyclerView.ViewHolder.px2sp(pxValue: Float): Int {
    return itemView.px2sp(pxValue)
}

//Context 扩展
fun Context.toast(msg: CharSequence) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}

fun Context.longToast(msg: CharSequence) {
    Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
}

//Fragment 扩展
fun Fragment.toast(msg: CharSequence) {
    // Unlike the size helpers, a detached fragment simply shows no toast.
    context?.toast(msg)
}

fun Fragment.longToast(msg: CharSequence) {
    context?.longToast(msg)
}

//View 扩展
fun View.toast(msg: CharSequence) {
    context?.toast(msg)
}

fun View.longToast(msg: CharSequence) {
    context?.longToast(msg)
}

fun Context.windowWidth(): Int {
    val windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val display = windowManager.defaultDisplay
    // Gives the pixel size of the default display, whatever the size of the calling view or
    // fragment.
    return display.width
}

fun Context.windowHeight(): Int {
    val windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val display = windowManager.defaultDisplay
    return display.height
}

fun Fragment.windowWidth(): Int = context!!.windowWidth()

fun Fragment.windowHeight(): Int = context!!.windowHeight()

fun View.windowWidth(): Int = context!!.windowWidth()

fun View.windowHeight(): Int = context!!.windowHeight()

fun RecyclerView.ViewHolder.windowWidth(): Int {
    return itemView.windowWidth()
}

fun RecyclerView.ViewHolder.windowHeight(): Int {
    return itemView.windowHeight()
}
