/*
 * Singleton login router. On first use it adds the Facebook and Google SDK implementations to the
 * inherited impls list. Each sign-in call is then passed straight to the matching implementation.
 */
package com.dallerel.android.core.account.login

import android.app.Activity
import com.dallerel.android.core.account.login.impl.facebook.TPFacebookImpl
import com.dallerel.android.core.account.login.impl.google.VBGoogleImpl
import com.dallerel.android.core.games.protocol.CallbackFunction
import org.json.JSONObject

internal object LoginManagerImpl : LoginManager() {

    init {
        impls.add(TPFacebookImpl.getLoginSdkImpl())
        impls.add(VBGoogleImpl.getLoginSdkImpl())
    }

    /**
     * Activity, params and callback are passed through unchanged and may be null.
     */
    override fun signInWithFacebook(
        activity: Activity?,
        params: JSONObject?,
        callbackFunction: CallbackFunction?,
    ) {
        TPFacebookImpl.getLoginSdkImpl().signInWith(activity, params, callbackFunction)
    }

    override fun signInWithGoogle(
        activity: Activity?,
        params: JSONObject?,
        callbackFunction: CallbackFunction?,
    ) {
        // params and callback may be null here, as on the Facebook path, and are passed through
        // unchanged.
        VBGoogleImpl.getLoginSdkImpl().signInWith(activity, params, callbackFunction)
    }
}
