/*
 * Keeps one process-wide record of live activities in the order they were added, with the newest
 * at the end treated as the current one, plus a list of services that finishAllActivity stops.
 * Callers get it through getInstance, register with addActivity and unregister with
 * removeActivity. Failures inside add and remove are caught and only logged, and every log line
 * depends on DEBUG.
 */
package one.library.basektx.utils

import android.app.Activity
import android.app.Service
import android.util.Log

class ActivityHolder private constructor() {
    /**
     * Kept in registration order, so index size-1 is the current activity; addActivity keeps
     * duplicates out.
     */
    private val mActivityList: MutableList<Activity> = ArrayList<Activity>()
    private val mServiceList: MutableList<Service> = ArrayList<Service>()

    fun addActivity(activity: Activity?) {
        try {
            if (activity != null) {
                // Re-adding an activity moves it to the top. With [A, B, C], adding A removes it
                // and appends it, giving [B, C, A], so getCurrentActivity then returns A.
                if (contains(activity)) {
                    //如果包含了activity,则重置顺序
                    removeActivity(activity)
                    mActivityList.add(mActivityList.size, activity)
                } else {
                    mActivityList.add(activity)
                }
                if (DEBUG) {
                    Log.i(TAG, "addActivity:$activity;activityList.size=${mActivityList.size}")
                }
            }
        } catch (e: Exception) {
            // Any exception is swallowed, so with DEBUG off the caller gets no sign of it.
            if (DEBUG) {
                Log.e(TAG, "addActivity异常:${e.message}")
            }
        }
    }

    fun removeActivity(activity: Activity) {
        try {
            // Removes the first equal element and yields false when the activity is absent, which
            // changes only the log message.
            val remove = mActivityList.remove(activity)
            if (DEBUG) {
                if (remove) {
                    Log.i(TAG, "removeActivity:$activity;activityList.size=${mActivityList.size}")
                } else {
                    Log.i(TAG, "removeActivity:${activity}失败,Activity栈中无此Activity;activityList.size=${mActivityList.size}")
                }
            }
        } catch (e: Exception) {
            if (DEBUG) {
                Log.e(TAG, "removeActivity异常:${e.message}")
            }
        }
    }

    /**
     * 获取当前Activity(堆栈中最后一个压入的)
     */
    fun getCurrentActivity(): Activity? {
        var currentActivity: Activity? = null
        if (mActivityList.size > 0) {
            // The last element is the most recently added or re-added activity; an empty list
            // gives null.
            currentActivity = mActivityList[mActivityList.size - 1]
        }
        return currentActivity
    }

    /**
     * 获取当前Activity列表
     */
    fun getActivityList(): List<Activity> {
        return mActivityList
    }

    /**
     * 结束所有Activity
     */
    fun finishAllActivity() {
        if (DEBUG) {
            Log.i(TAG, "finishAllActivity: Activities=${mActivityList.size},Services=${mServiceList.size}")
        }
        var activity: Activity?
        var length = mActivityList.size
        // Walks from the newest entry to the oldest calling finish. Entries stay in the list until
        // removeActivity is called for them.
        while (--length >= 0) {
            activity = mActivityList[length]
            activity?.finish()
        }
        var service: Service?
        length = mServiceList.size
        while (--length >= 0) {
            service = mServiceList[length]
            service?.stopSelf()
        }
    }

    /**
     * 判断是否还存活着的Activity
     */
    fun hasActivity(): Boolean {
        // True while either list has an entry, so an activity that was finished but not yet
        // removed still counts.
        return mActivityList.size > 0 || mServiceList.isNotEmpty()
    }

    /**
     * 判断是否含有某个Activity
     */
    operator fun contains(activity: Activity): Boolean {
        var temp = false
        if (mActivityList.size > 0) {
            temp = mActivityList.contains(activity)
        }
        return temp
    }

    /**
     * 判断是否包含Activity列表中某个class的Activity
     */
    operator fun contains(clazz: Class<*>): Boolean {
        var length = mActivityList.size
        val flag = false
        if (mActivityList.size > 0) {
            while (--length >= 0) {
                // Matches the exact class, so an instance of a subclass of clazz does not count.
                // The scan starts at the newest entry and stops at the first match.
                if (mActivityList[length].javaClass == clazz) {
                    return true
                }
            }
        }
        return flag
    }

    companion object {
        private val TAG = ActivityHolder::class.java.simpleName
        var DEBUG = false

        private var sActivityHolder: ActivityHolder? = null

        /**
         * Synchronized so that concurrent first calls create a single instance; later calls return
         * the same object.
         */
        @Synchronized
        fun getInstance(): ActivityHolder {
            if (sActivityHolder == null) {
                sActivityHolder = ActivityHolder()
            }
            return sActivityHolder!!
        }
    }

}
