package com.dallerel.android.core.scheme

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.UriMatcher
import android.net.Uri
import android.util.SparseArray
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

open class SchemeDispatch : UriDispatch {

    companion object {
        /**
         * Shared by all dispatchers and not synchronised, so each registration gets a distinct
         * code only while registrations stay on one thread.
         */
        private var matchCodeRef = 0
        @JvmStatic
        fun genMatchCode(): Int {
            // Pre-increment makes the first code 1, so no code ever equals NO_MATCH (-1).
            return ++matchCodeRef
        }
    }

    val schemes = HashSet<String>()
    val matcher = UriMatcher(UriMatcher.NO_MATCH)
    val activities = SparseArray<Class<out Activity>>()

    val registers = CopyOnWriteArrayList<SchemeDispatchLazyRegister>()
    var registersChanged = AtomicBoolean() //是否需要执行延迟注册，初始默认 true，注册后置为 false

    init {
        // Starts dirty so the first match runs any lazy registers added before it.
        registersChanged.set(true)
    }

    /**
     * 添加延迟注册事件回调实体
     * @param register 实现接口 SchemeDispatchLazyRegister 子类
     */
    fun addRegister(register: SchemeDispatchLazyRegister) {
        // Duplicates are skipped so a register's onRegister runs once per pass.
        if (registers.contains(register)) {
            return
        }

        registers.add(register)
        registersChanged.set(true)
    }

    fun removeRegister(register: SchemeDispatchLazyRegister) {
        // Removing does not undo routes the register already added to the matcher.
        registers.remove(register)
    }

    fun checkRegisters() {
        // After the flag clears, later matches skip every register until addRegister sets it
        // again.
        if (!registersChanged.get()) return

        // On a later pass every register runs again, including ones that already registered, so
        // each gets a fresh match code for the same path.
        registers.forEach {
            it.onRegister(this)
        }

        // Cleared after the loop, so a register added during this pass is run in this pass and its
        // flag is then lost.
        registersChanged.set(false)
    }

    /**
     * 注册 Scheme 和 Activity 的对应路由关系
     * @param path 路由路径
     * @param activity 类型为 Class
     */
    fun register(path: String, activity: Class<out Activity>, authority: String?) {
        // The code links the matcher entry to the activity in the SparseArray.
        val matchCode = genMatchCode()
        //只需要维护 path 和 code 的对应关系，因为 scheme 是固定的
        matcher.addURI(authority, path, matchCode)
        activities.put(matchCode, activity) //维护 code 和 Activity 的对应关系
    }

    /**
     * 判断 Uri 是否已经被注册
     * @param uri
     * @return 没注册的会返回 -1，注册了返回>0，具体值根据注册时addURI确定
     */
    fun match(uri: Uri?): Int {
        if (uri == null) return UriMatcher.NO_MATCH
        // Checked before checkRegisters, so foreign-scheme links never trigger lazy registration.
        if (!schemes.contains(uri.scheme)) return UriMatcher.NO_MATCH

        checkRegisters() //检查是否需要初始化注册关系

        return matcher.match(uri)
    }

    /**
     * 解析 JumpIntent
     * @param context
     * @param uri 要跳转的链接
     * @param intent 可为 null，为 null 时新建 Intent
     * @return resolveIntent, null if no matched activity
     */
    override fun resolveJumpIntent(context: Context, uri: Uri, intent: Intent?): Intent? {
        val route: Int = match(uri)
        if (route != UriMatcher.NO_MATCH) {
            val cls = activities.get(route)
            if (cls != null) {
                // A passed-in Intent keeps its extras and flags, but its action, data and target
                // class are overwritten below.
                val fwdIntent = intent ?: Intent(Intent.ACTION_VIEW, uri)
                //设置action和data
                fwdIntent.action = Intent.ACTION_VIEW
                fwdIntent.data = uri
                fwdIntent.setClass(context, cls)
                return fwdIntent
            }
        }
        return null
    }

}
