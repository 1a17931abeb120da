/*
 * Receives the result of a Facebook login. It asks the Graph API for the user's own record and
 * turns the returned id into an email-shaped login, which goes to
 * EmailAuthFirebaseActivity.processAuth. Outcomes are reported to the shared DCActivity.
 */
package com.quanevo.dominiclub.auth

import android.widget.Toast
import com.quanevo.dominiclub.DCActivity
import com.quanevo.dominiclub.R
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginResult

class FacebookLoginCallback: FacebookCallback<LoginResult> {
    override fun onSuccess(loginResult: LoginResult?) {
        val request: GraphRequest = GraphRequest.newMeRequest(loginResult!!.accessToken) { obj, response ->
            val activity = DCActivity.sharedInstance() ?: return@newMeRequest
            if (obj != null && obj.has("id")){
                val login = obj.getString ("id") + "@facebook.com"
                EmailAuthFirebaseActivity.processAuth(activity, login, DCActivity.SIGN_IN_TYPE.FACEBOOK) { success, errorCode ->
                if (success) {
                    activity.onLogin()
                } else {
                    // The error text from processAuth is not passed on here.
                    activity.signInFailed(DCActivity.SIGN_IN_TYPE.FACEBOOK)
                }
            }} else {
                activity.signInFailed(DCActivity.SIGN_IN_TYPE.FACEBOOK)
            }
        }
        // The lambda above runs later, when the request finishes.
        request.executeAsync()
    }

    override fun onCancel() {
        Toast.makeText(DCActivity.sharedInstance(), R.string.facebook_login_canceled, Toast.LENGTH_SHORT).show()
    }

    override fun onError(exception: FacebookException) {
        // With no shared activity, the error is not shown.
        val activity = DCActivity.sharedInstance() ?: return
        Toast.makeText(activity, activity.getString(R.string.facebook_login_error) + " " + exception.localizedMessage, Toast.LENGTH_SHORT).show()
    }
}
