/*
 * Invisible dispatcher activity: it reads the launching intent's URI, routes it, and finishes
 * immediately in onCreate. App-scheme URIs with a games-start path go through handleGamesStart,
 * where every archive case ends in handleWebMobileGamesStart; any other scheme opens the URI
 * directly in WebMobileGamePageActivity. handleWebMobileGamesStart uses the xl_login query
 * parameter to decide whether the user must log in first, passing the game page intent along as
 * the next step.
 */
package com.dallerel.android.core.games

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import com.dallerel.android.core.GameCoreModule
import com.dallerel.android.core.account.AccountUtils
import com.dallerel.android.core.games.webview.WebMobileGamePageActivity
import com.dallerel.android.core.scheme.AppSchemeDispatch

class GamesDispatchActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // finish runs even when there is no data URI, so the activity never stays on screen.
        intent.data?.let { handleUri(it) }
        finish()
    }

    private fun handleUri(uri: Uri) {
        if (AppSchemeDispatch.schemes.contains(uri.scheme)) { //App scheme
            // App-scheme URIs with other paths are ignored.
            when(uri.path) {
                "/games/start" -> handleGamesStart(uri)
                "/games/start/asset" -> handleGamesStart(uri)

            }
        } else { //Other scheme

            WebMobileGamePageActivity.navigation(this, uri.toString(), null)
        }
    }

    /**
     * Games start
     */
    private fun handleGamesStart(uri: Uri) {
        val gArchive = uri.getQueryParameter("g_archive")
        val gGroup = uri.getQueryParameter("g_group")
        when {
            TextUtils.isEmpty(gArchive) -> {
                handleWebMobileGamesStart(uri)
            }
            gArchive == "tpboss.gt1.teenpatti" && TextUtils.isEmpty(gGroup) -> {
                handleLuaGamesStart(gArchive, uri)
            }
            gArchive == "tpboss.gt2.rummy" && TextUtils.isEmpty(gGroup) -> {
                handleLuaGamesStart(gArchive, uri)
            }
            else -> {
                handleWebMobileGamesStart(uri)
            }
        }
    }

    /**
     * Games start for lua.
     */
    private fun handleLuaGamesStart(gArchive: String, uri: Uri) {
        handleWebMobileGamesStart(uri)
    }

    /**
     * Games start for web, mobile.
     */
    private fun handleWebMobileGamesStart(uri: Uri) {
        val accountManager = GameCoreModule.getInstance().accountManager!!
        val xlLogin = uri.getQueryParameter("xl_login")
        val from = uri.getQueryParameter("from")

        val needLogin: Boolean
        val needFinished :Boolean
        // "0" requires only a valid token, "-1" skips login, and "1" or any other value, including
        // a missing parameter, requires both an account login and a valid token and sets
        // needFinished.
        when(xlLogin) {
            "0" -> {
                needLogin = !accountManager.hasLoginUserAndTokenValid()
                needFinished = false
            }
            "-1" -> {
                needLogin = false
                needFinished = false
            }
            "1" -> {
                needLogin = !accountManager.isAccountLogin || !accountManager.hasLoginUserAndTokenValid()
                needFinished = true
            }
            else -> {
                needLogin = !accountManager.isAccountLogin || !accountManager.hasLoginUserAndTokenValid()
                needFinished = true
            }
        }

        // The login intent carries the game page intent; needFinished and from are handed to
        // AccountUtils unchanged.
        if (needLogin) { // need login.
            val nextIntent: Intent = WebMobileGamePageActivity.getStartIntent(this,uri.toString(), null)
            startActivity(AccountUtils.intentForLogin(this, nextIntent, needFinished, from))
        } else {
            WebMobileGamePageActivity.navigation(this, uri.toString(), "")
        }
    }

    //dispatch start uri
    private  fun jumpStartUri(startUri: Uri): Boolean {

        // Returns true only when AppSchemeDispatch resolves an intent and it is started.
        val gameIntent = AppSchemeDispatch.resolveJumpIntent(this, startUri, null)
        if (gameIntent != null) {
            startActivity(gameIntent)
        }else{
            return false
        }

        return true

    }
}
