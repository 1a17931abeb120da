/*
 * Hosts the club sign-in screen. Club info loads while a progress bar blocks input, then the UI is
 * built for the logged-in or logged-out state. Clicks start email, Facebook or Google sign-in.
 * Email and Google results return through onActivityResult with request codes taken from
 * SIGN_IN_TYPE ordinals, while Facebook results go through the shared CallbackManager. Login,
 * registration, logout and close are reported to native code through external functions, and each
 * change of login state ends with setupGui so the visible buttons match the stored user.
 */
package com.quanevo.dominiclub

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.quanevo.dominiclub.auth.EmailAuthFirebaseActivity
import com.quanevo.dominiclub.auth.FacebookAuth
import com.quanevo.dominiclub.auth.GoogleAuth
import com.facebook.CallbackManager
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.auth.FirebaseAuth
import org.json.JSONObject

class DCActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Ordinals double as activity request codes, so reordering these entries changes the codes
     * used for results: EMAIL is 1 and GOOGLE is 3.
     */
    enum class SIGN_IN_TYPE {
        APPLE,
        EMAIL,
        FACEBOOK,
        GOOGLE;
    }

    private val TAG = this::class.simpleName
    /**
     * Created once per activity instance and handed to FacebookAuth.init in onCreate;
     * onActivityResult forwards every result to this same manager.
     */
    private val m_facebookCallbackManager = CallbackManager.Factory.create()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The companion keeps a static reference to the latest created instance; sharedInstance
        // returns it until that instance is destroyed.
        mInstance = this

        // Initialize Facebook SDK
        FacebookSdk.sdkInitialize(applicationContext)
        AppEventsLogger.activateApp(this@DCActivity.application)

        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

        setContentView(R.layout.dominiclub_activity_main)

        FacebookAuth.init(m_facebookCallbackManager)

        // Input stays disabled until updateDominiClubInfo calls back; its callback builds the UI
        // and then unlocks it.
        startLoading(true)
        continueLoading()
    }

    private fun continueLoading() {
        Helper.updateDominiClubInfo(
            this
        ) {
            setupGui()

            startLoading(false)
        }
    }

    /**
     * Toggles the input lock and the spinner together, so each true call needs a matching false
     * call to leave the screen usable.
     */
    fun startLoading(needToStart: Boolean) {
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)

        if (needToStart) {
            Helper.enableUserInput(this, false)
            progressBar.visibility = View.VISIBLE
        }
        else {
            Helper.enableUserInput(this, true)
            progressBar.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()

        // Rebuilds the UI on every resume, for example after returning from the email sign-in
        // activity, so the login state shows even before a loading callback finishes.
        setupGui()
    }

    override fun onDestroy() {
        // Clears the static reference only if it still points here, so a newer instance created
        // before this one is destroyed stays reachable.
        if (mInstance === this) mInstance = null
        super.onDestroy()
    }

    /**
     * Runs after a successful sign-in as a chain: save the user id, send the local balance from
     * Helper.m_gameInfo, refresh club info, then rebuild the UI, notify native code and unlock
     * input.
     */
    fun onLogin() {
        startLoading(true)

        // With no signed-in user the method ends with an exception before any id is saved or
        // balance sent.
        val crtFirebaseUser = UserInfoHelper.getCrtFirebaseUser() ?: throw Exception("Error while calling UserInfoHelper.getCrtFirebaseUser()!")
        val uid = crtFirebaseUser.uid

        UserInfoHelper.saveUserId(uid)

        Helper.sendLocalBallance(
            this,
            Helper.m_gameInfo
        ) {
            Helper.updateDominiClubInfo(
                this
            ) {
                setupGui()
                onLoginCallback()

                startLoading(false)
            }
        }
    }

    /**
     * Sends a registration analytics event whose payload is a JSON string holding the current user
     * id, then passes the sign-in type and consent flag to native code.
     */
    fun onRegistration(_signInType: Int, _hasEmailConsent: Boolean) {
        startLoading(true)

        InviteEvent.sendAnalytics(
            this,
            ServerHelper.Events.REGISTRATION_USER.fieldName,
            JSONObject(
                mapOf(
                    ServerHelper.EventParam.USER_ID.fieldName to UserInfoHelper.getCrtUserId()
                )
            ).toString()
        )

        onRegistrationCallback(_signInType, _hasEmailConsent)

        startLoading(false)
    }

    private fun logout() {
        // Signs out of the club's own Firebase app instance rather than the default FirebaseAuth
        // instance.
        val firebaseApp = Helper.getDominiClubFirebaseInstance()

        startLoading(true)

        FirebaseAuth.getInstance(firebaseApp).signOut()

        onLogout()

        startLoading(false)

        // Native code is told the club closed right after the logout steps start, without waiting
        // for the stored user id to be deleted.
        onDominiClubClosedCallback()
    }

    private fun onLogout() {
        startLoading(true)

        // Helper.onLogout and setupGui run only once deleteUserId calls back, so the logged-out
        // layout appears after the stored id is gone.
        UserInfoHelper.deleteUserId(this) {
            Helper.onLogout()

            setupGui()

            startLoading(false)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded for every request code so Facebook login, which uses its own codes, is handled
        // regardless of the switch below.
        m_facebookCallbackManager.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // Only Google results are processed here; EMAIL results from EmailAuthFirebaseActivity
            // fall to the else branch and are only logged.
            SIGN_IN_TYPE.GOOGLE.ordinal -> {
                GoogleAuth.processAuth(
                    this,
                    resultCode,
                    data
                )
            }
            else -> {
                Log.w(TAG, "Check flag")
            }
        }
    }

    /**
     * Picks the message in priority order: no connection overrides the sign-in type; otherwise
     * Google and Facebook get their own text while EMAIL and APPLE keep the email text. A passed
     * exception message is appended on a new line after it.
     */
    fun signInFailed(_signInType: SIGN_IN_TYPE, _exceptionMsg: String? = null) {
        startLoading(false)

        var exceptionMsgId = R.string.email_sign_in_failed
        if (!Helper.isInternetAvailable(this)) {
            exceptionMsgId = R.string.token_no_connection
        }
        else {
            when (_signInType) {
                SIGN_IN_TYPE.GOOGLE -> exceptionMsgId = R.string.google_sign_in_failed

                SIGN_IN_TYPE.FACEBOOK -> exceptionMsgId = R.string.facebook_sign_in_failed
                else -> {}
            }
        }
        var exceptionMsg = getString(
            exceptionMsgId
        )
        if (_exceptionMsg != null) {
            exceptionMsg += ("\n" + _exceptionMsg)
        }
        Toast.makeText(this, exceptionMsg, Toast.LENGTH_LONG).show()
    }

    private fun checkServiceAvailable() {
        val loginBtnWithEmail = findViewById<RelativeLayout>(R.id.loginBtnWithEmail)
        val statusMessage = findViewById<TextView>(R.id.statusMessage)
        // While the service is down the email button is hidden and the status message is shown in
        // its place.
        if (Helper.isServiceDown(this)) {
            loginBtnWithEmail.visibility = View.GONE

            statusMessage.visibility = View.VISIBLE
        }
        else {
            loginBtnWithEmail.visibility = View.VISIBLE

            statusMessage.visibility = View.GONE
        }
    }

    /**
     * Re-registers every listener and resets texts and visibilities on each call, so repeated
     * calls from onResume and the loading callbacks converge on the layout for the current login
     * state.
     */
    private fun setupGui() {
        // Runs first and shows the email button only while the service is up; the logged-out
        // branch below leaves it as set here.
        checkServiceAvailable()

        // Close btn
        val closeBtn = findViewById<Button>(R.id.closeBtn)
        closeBtn.setOnClickListener(this)

        val logoutDebugTV = findViewById<TextView>(R.id.logoutDebug)
        logoutDebugTV.setOnClickListener(this)

        // Privacy Policy
        val privacyPoliciyTV = findViewById<TextView>(R.id.privacyPoliciyTV)
        privacyPoliciyTV.setOnClickListener(this)

        // Login with Email btn
        val loginBtnWithEmail = findViewById<RelativeLayout>(R.id.loginBtnWithEmail)
        loginBtnWithEmail.setOnClickListener(this)

        // Login with Facebook btn
        val loginWithFacebookContainer = findViewById<RelativeLayout>(R.id.loginWithFacebookContainer)
        loginWithFacebookContainer.setOnClickListener(this)

        // Login with Google btn
        val loginWithGoogleContainer = findViewById<RelativeLayout>(R.id.loginWithGoogleContainer)
        loginWithGoogleContainer.setOnClickListener(this)

        val loggedIn = UserInfoHelper.isLoggedIn()
        val connections_title = findViewById<TextView>(R.id.connections_title)
        val pos1TV = findViewById<TextView>(R.id.pos1TV)
        val pos2TV = findViewById<TextView>(R.id.pos2TV)
        val pos3TV = findViewById<TextView>(R.id.pos3TV)
        val privacyPoliciy = findViewById<TextView>(R.id.privacyPoliciyTV)
        privacyPoliciy.setText(R.string.privacy_policy)
        val yourIdTV = findViewById<TextView>(R.id.yourIdTV)
        if (!loggedIn) {
            val features_block = findViewById<LinearLayout>(R.id.features_block)
            features_block.visibility = View.VISIBLE
            val connections_subtitle = findViewById<TextView>(R.id.connections_subtitle)
            connections_subtitle.visibility = View.VISIBLE

            connections_title.setText(R.string.token_dominiclub_connections)

            val registrationCoins = Helper.getRegistrationBonusInfo()
            // Fills the %coins% placeholder with the registration bonus; for example a bonus of
            // 100 turns "Get %coins%" into "Get 100".
            pos1TV.text = resources.getString(R.string.token_get_coins_for_registration).replace("%coins%", "$registrationCoins", ignoreCase = false)

            pos2TV.setText(R.string.token_use_coins_and_crystals)

            pos3TV.setText(R.string.token_available_on_any_device)

            logoutDebugTV.visibility = View.GONE

            // The congratulation text is prepared but kept hidden while logged out; the logged-in
            // branch only makes the view visible and does not set this text again.
            yourIdTV.text = resources.getString(R.string.congrats_on_registration).replace("%coins%", "$registrationCoins", ignoreCase = false)
            yourIdTV.visibility = View.GONE

            loginWithFacebookContainer.visibility = View.VISIBLE
            loginWithGoogleContainer.visibility = View.VISIBLE
        }
        else {
            val features_block = findViewById<LinearLayout>(R.id.features_block)
            features_block.visibility = View.GONE
            val connections_subtitle = findViewById<TextView>(R.id.connections_subtitle)
            connections_subtitle.visibility = View.GONE

            connections_title.setText(R.string.token_dominiclub)

            val coins = Helper.getInviteBonusInfo()
            pos1TV.text = resources.getString(R.string.token_get_friend_for_game).replace("%coins%", "$coins", ignoreCase = false)

            // Unlike pos1TV, the friend's reward here is the literal 15 rather than a value from
            // Helper.
            pos2TV.text = resources.getString(R.string.token_friend_get_coins).replace("%coins%", "15", ignoreCase = false)

            pos3TV.setText(R.string.token_more_friend_more_coins)

            // The debug logout link appears only when native code reports cheats on; otherwise it
            // keeps whatever visibility it already had.
            if (isCheatsOn()) {
                logoutDebugTV.visibility = View.VISIBLE
            }

            yourIdTV.visibility = View.VISIBLE

            // All sign-in entry points are hidden once logged in, overriding the email button
            // visibility set by checkServiceAvailable.
            loginBtnWithEmail.visibility = View.GONE
            loginWithFacebookContainer.visibility = View.GONE
            loginWithGoogleContainer.visibility = View.GONE
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.closeBtn -> {
                // Native code is notified before finish so it learns the screen was closed by the
                // user.
                onDominiClubClosedCallback()
                finish()
            }
            R.id.logoutDebug -> {
                logout()
            }
            R.id.privacyPoliciyTV -> {
                Helper.openUrl(this, getString(R.string.token_privacy_url))
            }
            R.id.loginBtnWithEmail -> {
                // Uses the EMAIL ordinal as request code, which onActivityResult does not pass to
                // GoogleAuth.
                startActivityForResult(
                    Intent(
                        this,
                        EmailAuthFirebaseActivity::class.java
                    ),
                    SIGN_IN_TYPE.EMAIL.ordinal
                )
            }
            R.id.loginWithFacebookContainer -> {
                FacebookAuth.auth(this)
            }
            R.id.loginWithGoogleContainer -> {
                GoogleAuth.auth(this)
            }
        }
    }

    /**
     * These are resolved through JNI at call time; without a matching native implementation a call
     * throws UnsatisfiedLinkError.
     */
    private external fun onDominiClubClosedCallback()

    private external fun onLoginCallback()

    private external fun onRegistrationCallback(_signInType: Int, _hasEmailConsent: Boolean)

    external fun isCheatsOn(): Boolean

    companion object {
        /**
         * Set in onCreate and cleared in onDestroy, it keeps a strong reference to the activity
         * while that instance lives.
         */
        var mInstance: DCActivity? = null

        fun sharedInstance() = mInstance
    }
}
