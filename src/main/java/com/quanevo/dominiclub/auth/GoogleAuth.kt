/*
 * Google sign-in in two steps. auth opens the system account picker, limited to Google accounts.
 * processAuth takes the picker's result and hands the chosen account name to the shared Firebase
 * email flow. Cancellation, a missing name or a failed Firebase sign-in all end in signInFailed.
 */
package com.quanevo.dominiclub.auth

import android.accounts.AccountManager
import android.app.Activity.RESULT_OK
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.quanevo.dominiclub.DCActivity
import com.google.android.gms.common.AccountPicker

class GoogleAuth {
    companion object {
        fun auth(_activity: AppCompatActivity) {
            val options = AccountPicker.AccountChooserOptions.Builder()
                .setAllowableAccountsTypes(arrayListOf("com.google"))
                .build()
            val intent = AccountPicker.newChooseAccountIntent(options)
            // The GOOGLE ordinal is the request code, so this result can be told apart from other
            // sign-in types.
            _activity.startActivityForResult(intent, DCActivity.SIGN_IN_TYPE.GOOGLE.ordinal)
        }

        fun processAuth(_activity: DCActivity, _resultCode: Int, _data: Intent?) {
            if (_resultCode == RESULT_OK) {
                // The chosen account's name becomes the Firebase login.
                val accountName = _data?.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)
                if (accountName != null) {
                    EmailAuthFirebaseActivity.processAuth(_activity, accountName, DCActivity.SIGN_IN_TYPE.GOOGLE) { success, errorCode ->
                        if (success) {
                            _activity.onLogin()
                        } else {
                            _activity.signInFailed(DCActivity.SIGN_IN_TYPE.GOOGLE, errorCode)
                        }
                    }
                } else {
                    // Both this case and a non-OK result report failure without any error text.
                    _activity.signInFailed(DCActivity.SIGN_IN_TYPE.GOOGLE)
                }
            } else {
                _activity.signInFailed(DCActivity.SIGN_IN_TYPE.GOOGLE)
            }
        }
    }
}
