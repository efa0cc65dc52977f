/*
 * Wraps FragmentManager transactions in one-line calls. FragmentActivity versions use
 * supportFragmentManager, and Fragment versions use childFragmentManager, so layoutId must name a
 * container in the matching view. Each call opens its own transaction and ends it with
 * commitAllowingStateLoss, which schedules the change and allows it even after state is saved, at
 * the risk of losing it on restore.
 */
package one.library.commonktx

import android.annotation.SuppressLint
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction

import one.library.commonktx.livedata.LifecycleHandler

@SuppressLint("CommitTransaction")
fun FragmentActivity.fragmentManager(action: FragmentTransaction.() -> Unit) {
    // Runs action with the new transaction as its receiver, so callers can chain several
    // operations into one commit.
    supportFragmentManager.beginTransaction()
        .apply(action)
        .commitAllowingStateLoss()
}

@SuppressLint("CommitTransaction")
fun FragmentActivity.replace(layoutId: Int, f: Fragment, bundle: Bundle? = null) {
    // Arguments are replaced only when a bundle is given; a null bundle leaves f's existing
    // arguments untouched.
    bundle?.apply { f.arguments = bundle }
    supportFragmentManager.beginTransaction().replace(layoutId, f).commitAllowingStateLoss()
}

@SuppressLint("CommitTransaction")
fun FragmentActivity.add(layoutId: Int, f: Fragment, bundle: Bundle? = null) {
    bundle?.apply { f.arguments = bundle }
    supportFragmentManager.beginTransaction().add(layoutId, f).commitAllowingStateLoss()
}

@SuppressLint("CommitTransaction")
fun FragmentActivity.hide(f: Fragment) {
    supportFragmentManager.beginTransaction().hide(f).commitAllowingStateLoss()
}

@SuppressLint("CommitTransaction")
fun FragmentActivity.show(f: Fragment) {
    supportFragmentManager.beginTransaction().show(f).commitAllowingStateLoss()
}

@SuppressLint("CommitTransaction")
fun FragmentActivity.remove(f: Fragment) {
    supportFragmentManager.beginTransaction().remove(f).commitAllowingStateLoss()
}

@SuppressLint("CommitTransaction")
fun Fragment.replace(layoutId: Int, f: Fragment, bundle: Bundle? = null) {
    bundle?.apply { f.arguments = bundle }
    childFragmentManager.beginTransaction().replace(layoutId, f).commitAllowingStateLoss()
}

@SuppressLint("CommitTransaction")
fun Fragment.add(layoutId: Int, f: Fragment, bundle: Bundle? = null) {
    bundle?.apply { f.arguments = bundle }
    childFragmentManager.beginTransaction().add(layoutId, f).commitAllowingStateLoss()
}

@SuppressLint("CommitTransaction")
fun Fragment.hide(f: Fragment) {
    childFragmentManager.beginTransaction().hide(f).commitAllowingStateLoss()
}

@SuppressLint("CommitTransaction")
fun Fragment.show(f: Fragment) {
    childFragmentManager.beginTransaction().show(f).commitAllowingStateLoss()
}

@SuppressLint("CommitTransaction")
fun Fragment.remove(f: Fragment) {
    childFragmentManager.beginTransaction().remove(f).commitAllowingStateLoss()
}

fun Fragment.post(action: () -> Unit) {
    // Creates a new LifecycleHandler, bound to this fragment, on every call.
    LifecycleHandler(this).post { action() }
}

fun Fragment.postDelay(delay: Long = 0, action: () -> Unit) {
    LifecycleHandler(this).postDelayed({ action() }, delay)
}
