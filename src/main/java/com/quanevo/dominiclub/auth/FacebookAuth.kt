package com.quanevo.dominiclub.auth

import android.app.Activity
import com.facebook.CallbackManager
import com.facebook.login.LoginManager

class FacebookAuth {
    companion object {
        // Registers the club's callback for the login's result, which arrives through the
        // activity's callback manager.
        fun init(callbackManager: CallbackManager) {
            LoginManager.getInstance().registerCallback(callbackManager, FacebookLoginCallback())
        }

        /**
         * The result reaches the callback registered in init, so init must run with the activity's
         * callback manager first.
         */
        fun auth(activity: Activity) {
            LoginManager.getInstance().logInWithReadPermissions(activity, listOf("public_profile", "email"))
        }
    }
}
