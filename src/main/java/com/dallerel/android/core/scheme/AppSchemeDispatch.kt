/*
 * Routes the app's own deep links by adding three schemes to the scheme set inherited from
 * SchemeDispatch. It then maps paths under HOST_DALLEREL to Activity classes, so resolveJumpIntent
 * can turn a matching link into an Intent for that Activity.
 */
package com.dallerel.android.core.scheme

import android.app.Activity
import android.net.Uri
import com.dallerel.android.core.games.GamesDispatchActivity

object AppSchemeDispatch : SchemeDispatch() {

    @JvmStatic
    var SCHEME_TPBOSS: String = "tpboss"
        private set
    @JvmStatic
    var SCHEME_TPBOSS2: String = "tpboss2"
        private set
    @JvmStatic
    var SCHEME_TPBOSS3: String = "tpboss3"
        private set
    @JvmStatic
    var HOST_DALLEREL: String = "dallerel.com"
        private set
    @JvmStatic
    var TPBOSS_BASE_URI: String = "$SCHEME_TPBOSS://$HOST_DALLEREL"
        private set

    /**
     * 是否是TPBoss的Scheme
     */
    @JvmStatic
    fun isTPBossLink(uri: Uri?): Boolean {
        return uri != null && getTPBossSchemes().contains(uri.scheme)
    }

    @JvmStatic
    fun isTPBossLink(uri: String?): Boolean {
        return uri != null && isTPBossLink(Uri.parse(uri))
    }

    fun getTPBossSchemes(): Set<String> {
        return setOf(SCHEME_TPBOSS, SCHEME_TPBOSS2, SCHEME_TPBOSS3)
    }

    init {
        schemes.addAll(getTPBossSchemes())
        // register scheme dispatch activity
        register("/games/start", GamesDispatchActivity::class.java)
        // Both paths lead to the same Activity but each gets its own match code from genMatchCode.
        register("/games/start/asset", GamesDispatchActivity::class.java)
    }

    /**
     * 注册 Scheme 和 Activity 的对应路由关系，默认使用teenpattiboss.com作为Host
     * @param path 路由路径，例如 path==/detail 对应链接 tpboss://dallerel.com/detail
     * @param activity 类型为 Class
     */
    fun register(path: String, activity: Class<out Activity>) {
        register(path, activity, HOST_DALLEREL)
    }
}
