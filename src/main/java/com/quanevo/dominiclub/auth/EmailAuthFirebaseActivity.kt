/*
 * Signs users in to Firebase with an email and password. The Google and Facebook flows also use
 * it, through processAuth. The companion chains account creation and sign-in: createAccount
 * reports a registration only when creation succeeds, then signIn runs whatever the creation
 * result was. The activity screen checks the typed email and password first and then follows the
 * same two steps. It closes itself on success and reports failure to the shared DCActivity
 * otherwise.
 */
package com.quanevo.dominiclub.auth

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.util.Log
import android.util.Patterns
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.quanevo.dominiclub.DCActivity
import com.quanevo.dominiclub.Helper
import com.quanevo.dominiclub.R
import java.math.BigInteger
import java.security.MessageDigest

class EmailAuthFirebaseActivity: AppCompatActivity(), View.OnClickListener {
    private val TAG = "EmailAuthFirebaseActivity"

    companion object {
        fun createAccount(_activity: AppCompatActivity, _email: String, _password: String,
                          _signInType: DCActivity.SIGN_IN_TYPE, _hasEmailConsent: Boolean,
                          _onComplete: (Boolean) -> Unit) {
            Helper.getDominiClubFirebaseAuthInstance()
                .createUserWithEmailAndPassword(_email, _password)
                .addOnCompleteListener(_activity) { task ->
                    if (task.isSuccessful) {
                        // The registration is reported with the sign-in type's ordinal and the
                        // consent flag.
                        DCActivity.sharedInstance()?.onRegistration(_signInType.ordinal, _hasEmailConsent)
                    }
                    // The callback runs on both success and failure, so callers can always go on
                    // to signIn.
                    _onComplete(task.isSuccessful)
                }
        }

        fun signIn(_activity: Activity, _email: String, _password: String, _onComplete: (Boolean, String?) -> Unit) {
            Helper.getDominiClubFirebaseAuthInstance().signInWithEmailAndPassword(_email, _password)
                .addOnCompleteListener(_activity) { task -> _onComplete(task.isSuccessful, task.exception?.localizedMessage) }
        }

        // The password is derived from the login, so repeated logins reuse the same account.
        fun processAuth(_activity: AppCompatActivity, _login: String, _signInType: DCActivity.SIGN_IN_TYPE, _hasEmailConsent: Boolean = false, _onComplete: (Boolean, String?) -> Unit) {
            DCActivity.sharedInstance()?.startLoading(true)
            // For example, the login "ab" is reversed to "ba" and then hashed, so the same login
            // always yields the same password.
            val password = md5(_login.reversed())
            // The creation result is ignored. If the account already exists, creation fails, but
            // signIn still runs with the same derived password.
            createAccount(_activity, _login, password, _signInType, _hasEmailConsent) { success ->
                signIn(_activity, _login, password) { success, errorCode ->
                    _onComplete(success, errorCode)
                }
            }
        }

        fun md5(_inputString: String): String {
            val md = MessageDigest.getInstance("MD5")
            // BigInteger with signum 1 reads the digest as a positive number. toString(16) drops
            // leading zeros, so a digest whose first byte is 0x0A gives 31 hex characters, and
            // padStart restores it to 32.
            return BigInteger(1, md.digest(_inputString.toByteArray())).toString(16).padStart(32, '0')
        }

        private fun isValidEmail(target: String): Boolean {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches()
        }
    }

    private fun isValidPassword(password: String): Boolean {
        // Accepts passwords of six or more characters.
        return password.isNotEmpty() && password.length > 5
    }

    private fun signInInternal(email: String, password: String) {
        // Each failed check shows a toast and returns before any Firebase call is made.
        if (!isValidEmail(email)) {
            val err = getString(R.string.check_email)
            Log.d(TAG, err)
            Toast.makeText(this, err, Toast.LENGTH_SHORT).show()
            return
        }

        if (!isValidPassword(password)) {
            val err = getString(R.string.check_password)
            Log.d(TAG, err)
            Toast.makeText(this, err, Toast.LENGTH_SHORT).show()
            return
        }

        // The marketing-consent checkbox is read only after both checks pass.
        val allowEmailMarketing = findViewById<CheckBox>(R.id.receiveMsgCheckBox).isChecked

        // Same create-then-sign-in chain as processAuth, but with the typed password; the screen
        // closes only when sign-in succeeds.
        createAccount(this, email, password, DCActivity.SIGN_IN_TYPE.EMAIL, allowEmailMarketing) { success ->
            signIn(this, email, password) { success, errorCode ->
                if (success) {
                    DCActivity.sharedInstance()?.onLogin()
                    finish()
                } else {
                    DCActivity.sharedInstance()?.signInFailed(DCActivity.SIGN_IN_TYPE.EMAIL, errorCode)
                }
            }
        }
    }

    override fun onClick(v: View) {
        when(v.id) {
            R.id.closeEmailBtn -> finish()
            // Both fields are trimmed before they are checked.
            R.id.loginBtn -> signInInternal(
                findViewById<EditText>(R.id.textEmail).text.toString().trim(),
                findViewById<EditText>(R.id.textPassword).text.toString().trim()
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        setContentView(R.layout.auth_with_email)
        findViewById<Button>(R.id.closeEmailBtn).setOnClickListener(this)
        findViewById<Button>(R.id.loginBtn).setOnClickListener(this)
        val editText = findViewById<EditText>(R.id.textPassword)
        // The password variation masks the typed characters.
        editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        // If any character in an inserted chunk is not a letter or digit, the whole chunk is
        // dropped; pasting "ab1!" inserts nothing. Returning null keeps the input unchanged.
        editText.filters = arrayOf(InputFilter { src, start, end, _, _, _ ->
            for (i in start until end) {
                if (!Character.isLetterOrDigit(src[i])) return@InputFilter ""
            }
            null
        })
    }
}
