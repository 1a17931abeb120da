/*
 * Connects native game code to a backend and to a second, named Firebase app. All state lives in
 * the companion object, so every caller shares one cached config, one user model and one set of
 * game fields. initDClub must run first: it stores the game's identity, builds the named Firebase
 * app from a bundled raw JSON file, and creates a UserInfoHelper whose callback tags Analytics and
 * notifies native code. updateDominiClubInfo then runs three server calls in a fixed order
 * (config, start balance, user info), and each step starts the next from its completion callback
 * whether it succeeded or failed. The getters and *CPP entry points only read the cached config
 * and user model, while addRes and subRes post resource changes.
 */
package com.quanevo.dominiclub

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.WindowManager
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import kotlin.jvm.JvmStatic
import org.json.JSONArray
import org.json.JSONObject

class Helper {

    companion object staticFields {
        /**
         * Guards initFirebaseStuff so the named app is initialized at most once per process; a
         * second FirebaseApp.initializeApp with the same name would throw.
         */
        var m_firebaseInited = false
        /**
         * initFirebaseStuff registers the secondary FirebaseApp under this name, and
         * getDominiClubFirebaseInstance looks it up by the same name, so the two must stay equal.
         */
        val m_secondFirebaseName = "dominiclub"

        private val TAG = "Helper"
        /**
         * Holds the last parsed config response. It stays null until the first successful fetch,
         * and while it is null every lookup through getBooleanWithDefault or getLongWithDefault
         * returns its default.
         */
        private var m_dominiClubConfig: JSONObject? = null

        private var m_UserInfoHelper : UserInfoHelper? = null
        /**
         * Holds the wall-clock time in ms of the last config fetch. Because it starts at 0, the
         * first isNeedToUpdateConfig call always returns true.
         */
        private var m_lastCheckTime = 0L
        /**
         * Used as the interval when the config has no time_between_checks_ms entry, including
         * before any config has loaded.
         */
        private val m_defTimeBetweenCheckMs = 5000L

        /**
         * Holds the parsed GET_USER_INFO response. onLogout resets it to null, and while it is
         * null the email, resources and JSON getters return empty values.
         */
        private var m_UserModel: JSONObject? = null

        class gameInfo {
            var m_gameId        = ""
            /**
             * The field is public, so callers set it directly. sendLocalBallance sends it as
             * invitedBy and uses it as the id in both invite analytics events.
             */
            var m_invitedBy     = ""
            var m_startBallance = ""
            var m_bonusForInstall = ""
        }
        var m_gameInfo = gameInfo()

        /**
         * Stays -1 until a config response parses, and getRegistrationBonusInfo returns it
         * unchanged, so native code sees -1 before the first successful fetch.
         */
        private var m_coinsRegistration = -1
        /**
         * It is assigned after m_coinsRegistration. If the invite path is missing from the config,
         * the registration count updates while this one keeps its previous value.
         */
        private var m_coinsInvite = -1

        private var m_gameName = ""
        private var m_versionCode = ""
        private var m_versionName = ""

        //to call from C++
        @JvmStatic
        fun initDClub(
                fragmentActivity: FragmentActivity,
                gameId: String,
                gameName: String,
                versionCode: String,
                versionName: String
        ) {
            // Starts ConnectionChecker first; isInternetAvailable later combines its result with
            // the device transport check.
            ConnectionChecker.startChecks()

            m_gameInfo.m_gameId = gameId
            m_gameName = gameName
            m_versionCode = versionCode
            m_versionName = versionName

            // The named Firebase app has to exist before any later call to
            // getDominiClubFirebaseInstance, which fetches it by name.
            initFirebaseStuff(fragmentActivity)

            // The lambda runs whenever UserInfoHelper invokes it: it reads the current user id,
            // sets it on Analytics, then calls native onInitDCClub.
            m_UserInfoHelper = UserInfoHelper(fragmentActivity) {
                val userId = UserInfoHelper.getCrtUserId()

                // Log Analytics events under the current user id
                FirebaseAnalytics.getInstance(fragmentActivity).setUserId(userId)

                onInitDCClub()
            }
        }

        @JvmStatic
        fun setStartRes(startRes: String) {
            m_gameInfo.m_startBallance = startRes
        }


        @JvmStatic
        fun setBonusForInstall(bonusForInstall: String) {
            m_gameInfo.m_bonusForInstall = bonusForInstall
        }

        /**
         * Reads the bundled config and extracts the project id, app id and API key. Each extractor
         * returns an empty string when its path is missing, so the builder receives empty values
         * instead of this method throwing at that point.
         */
        private fun initFirebaseStuff(context: Context) {
            if (m_firebaseInited) return

            val googleConfig = Helper.readJsonByName(context)

            val options = FirebaseOptions.Builder()
                .setProjectId(Helper.getProjectId(googleConfig))
                .setApplicationId(Helper.getApplicationId(googleConfig)) // Required for Analytics.
                .setApiKey(Helper.getApiKey(googleConfig)) // Required for Auth.
                .build()

            // A named app can coexist with the default FirebaseApp, and every auth lookup in this
            // file goes through this name.
            FirebaseApp.initializeApp(context, options, m_secondFirebaseName)

            // The flag is set only after initializeApp returns, so if that call throws, a later
            // call retries the initialization.
            m_firebaseInited = true
        }

        /**
         * Signs out of the auth instance of the named app, not of the default app.
         */
        fun signOutSilently() {
            val mAuth = FirebaseAuth.getInstance(Helper.getDominiClubFirebaseInstance())
            mAuth.signOut()
        }

        /**
         * Clears only the cached user model; the config and both bonus counts are kept.
         */
        fun onLogout() {
            m_UserModel = null
        }

        fun getDominiClubFirebaseInstance() : FirebaseApp {
            return FirebaseApp.getInstance(Helper.m_secondFirebaseName)
        }

        fun getDominiClubFirebaseAuthInstance() : FirebaseAuth {
            val firebaseApp = Helper.getDominiClubFirebaseInstance()
            return FirebaseAuth.getInstance(firebaseApp)
        }

        /**
         * Each callback nests the next step, so the order is fixed: refresh the config (possibly
         * skipped by the interval check), post the start balance, fetch the user info, notify
         * native code, then call onComplete. Every step calls its onComplete on success, failure
         * or early return, so the chain always reaches the end.
         */
        fun updateDominiClubInfo(context: Context, onComplete: () -> Unit) {
            Helper.getDominiClubConfig(context) {
                Helper.sendLocalBallance(context, Helper.m_gameInfo) {
                    Helper.getUserInfo(context) {
                        onDominiClubInfoUpdatedInternal()
                        onComplete()
                    }
                }
            }
        }

        //to call from C++
        @JvmStatic
        fun updateDominiClubInfoCPP(context: Context) {
            // The lambda is empty because native code learns of completion through
            // onDominiClubInfoUpdatedInternal, which updateDominiClubInfo calls before onComplete.
            Helper.updateDominiClubInfo(context) {
            }
        }

        @JvmStatic
        fun updateDominiClubInfoForTestApp(context: Context, onComplete: () -> Unit) {
            Helper.updateDominiClubInfo(context) {
                onComplete()
            }
        }

        //to call from C++
        @JvmStatic
        fun isResponseServerCPP(context: Context) : Boolean {
            // Returns true only when the cached config holds registrationBonus.COINS.FREE as an
            // int. A null config fails the !! check and a missing path throws; both are caught and
            // return false.
            try {
                val coins = m_dominiClubConfig!!.getJSONObject("registrationBonus").getJSONObject("COINS").getInt("FREE")

                Log.e("isResponseServer", coins.toString())
                return true
            } catch (e: Exception) {
                print(e.localizedMessage)
                return  false
            }
        }

        /**
         * Falls back to the default only when the JSON is null or lacks the key; a present but
         * non-boolean value makes getBoolean throw to the caller.
         */
        private fun getBooleanWithDefault(json: JSONObject?,
                                  id: String,
                                  defaultValue: Boolean) : Boolean
        {
            if (json == null) return defaultValue
            if (!json.has(id)) return defaultValue

            return json.getBoolean(id)
        }

        private fun getLongWithDefault(json: JSONObject?,
                                       id: String,
                                       defaultValue: Long) : Long
        {
            if (json == null) return defaultValue
            if (!json.has(id)) return defaultValue

            return json.getLong(id)
        }

        private fun getTimeBetweenChecks(context: Context) : Long
        {
            // The lookup key is the resource's entry name, time_between_checks_ms, and not the
            // integer value stored in that resource.
            val id = context.resources.getResourceEntryName(R.integer.time_between_checks_ms)
            return getLongWithDefault(m_dominiClubConfig, id, m_defTimeBetweenCheckMs)
        }

        /**
         * Example: with the 5000 ms default and m_lastCheckTime 0, a call at 10000 returns true
         * and stores 10000; a call at 12000 gives 2000, which is not over 5000, so it returns
         * false. The timestamp is stored before the request runs, so a failed fetch still blocks a
         * refetch until the interval has passed.
         */
        private fun isNeedToUpdateConfig(context: Context) : Boolean {
            val now = System.currentTimeMillis()
            val timeToCheck = getTimeBetweenChecks(context)
            if (now - m_lastCheckTime > timeToCheck) {
                m_lastCheckTime = now
                return true
            } else {
                return false
            }
        }

        private fun getDominiClubConfig(context: Context, onComplete: () -> Unit) {
            // Within the interval the cached config is kept and the chain goes on at once.
            if (isNeedToUpdateConfig(context) == false) {
                onComplete()
                return
            }

            val params = mutableMapOf<String, String>()
            params[requestParams.gameId.field] = m_gameInfo.m_gameId

            ServerHelper.getRequest(
                context,
                ServerHelper.Func.GET_DOMINI_CLUB_CONFIG.funcName,
                params,
                {
                    try {
                        // The config is replaced before the bonuses are parsed. A failure after
                        // this line leaves the new config in place with older bonus values.
                        m_dominiClubConfig = JSONObject(it)

                        Log.d("m_dominiClubConfig", m_dominiClubConfig.toString())

                        m_coinsRegistration = m_dominiClubConfig?.getJSONObject("registrationBonus")?.getJSONObject("COINS")?.getInt("FREE")!!
                        Log.d("registrationBonus", m_coinsRegistration.toString())

                        m_coinsInvite = m_dominiClubConfig?.getJSONObject("inviteBonus")?.getJSONObject("COINS")?.getInt("FREE")!!
                        Log.d("coinsInvite", m_coinsInvite.toString())

                    } catch (e:Exception) {
                        print(e.localizedMessage)
                    } finally {
                        // Calling onComplete in finally keeps the updateDominiClubInfo chain
                        // moving even when parsing fails.
                        onComplete()
                    }
                },
                {
                    print(it.localizedMessage)
                    // The error path also continues the chain, keeping the previous config.
                    onComplete()
                }
            )
        }

        private fun getUserInfo(context: Context, onComplete: () -> Unit) {
            // When the config flags maintenance, the fetch is skipped and the previous m_UserModel
            // stays cached.
            if (isServiceDown(context)) {
                onComplete()
                return
            }

            val uid = UserInfoHelper.getCrtUserId()

            // An empty id means no current user, so there is nothing to fetch.
            if (uid.isEmpty()) {
                onComplete()
                return
            }

            var params = mutableMapOf<String, String>()
            params[requestParams.uid.field] = uid


            ServerHelper.getRequest(
                context,
                ServerHelper.Func.GET_USER_INFO.funcName,
                params,
                {
                    try {
                        // If the body does not parse, the exception is caught and the previous
                        // model stays.
                        m_UserModel = JSONObject(it)

                    } catch (e:Exception) {
                        print(e.localizedMessage)
                    } finally {
                        onComplete()
                    }
                },
                {
                    onComplete()
                }
            )
        }

        //to call from C++
        @JvmStatic
        fun getRegistrationBonusInfo() : Int {
            return m_coinsRegistration
        }

        //to call from C++
        @JvmStatic
        fun getInviteBonusInfo() : Int {
            return m_coinsInvite
        }


        /**
         * Posts the game fields and the current uid to SET_START_RES. The response drives the
         * invite analytics, and onComplete runs on every path.
         */
        fun sendLocalBallance(context: Context, gameInfo: gameInfo, onComplete: () -> Unit) {
            val uid = UserInfoHelper.getCrtUserId()

            if (uid.isEmpty()) {
                onComplete()
                return
            }

            var params = mutableMapOf<String, String>()
            params[requestParams.bonusForInstall.field] = gameInfo.m_bonusForInstall
            params[requestParams.gameId.field]        = gameInfo.m_gameId
            params[requestParams.invitedBy.field]     = gameInfo.m_invitedBy
            params[requestParams.resources.field]     = gameInfo.m_startBallance
            params[requestParams.uid.field]           = uid
            ServerHelper.postRequest(
                context,
                ServerHelper.Func.SET_START_RES.funcName,
                params,
                {
                    try {
                        val jsonObject = JSONObject(it)
                        // getString throws when the field is absent; that exception is caught
                        // below, so the events are sent only when the response carries this key.
                        if (jsonObject.getString(ServerHelper.Events.IS_FIRST_REGISTERED_GAME.fieldName) != null) {
                            // If the context is not an Activity, the cast throws, the catch skips
                            // both events, and onComplete still runs.
                            val act = context as Activity
                            val bundleInvite : Map<String, String> = mapOf(
                                ServerHelper.EventParam.UNUQIE_ID.fieldName to gameInfo.m_invitedBy
                            )
                            val bundleLink : Map<String, String> = mapOf(
                                ServerHelper.EventParam.UNUQIE_ID.fieldName to gameInfo.m_invitedBy,
                                ServerHelper.EventParam.USER_ID.fieldName to UserInfoHelper.getCrtUserId()
                            )
                            // The invite event carries only the inviter id; the friend-link event
                            // carries the inviter id and the current user id.
                            InviteEvent.sendAnalytics(act, ServerHelper.Events.GET_COINS_INVITE.fieldName, JSONObject(bundleInvite).toString())
                            InviteEvent.sendAnalytics(act, ServerHelper.Events.GET_COINS_FRIENDLINK.fieldName, JSONObject(bundleLink).toString())
                        }
                    } catch (e:Exception) {
                        print(e.localizedMessage)
                    } finally {
                        onComplete()
                    }

                },
                {
                    onComplete()
                }
            )
        }

        // implemented in native code
        external fun sendLocalBallanceCallback()

        // implemented in native code
        external fun onInitDCClub()

        // implemented in native code
        external fun onDominiClubInfoUpdatedInternal()

        /**
         * An empty uid or unparseable resources call onComplete without a request, so the native
         * addResCallback always fires. The request is sent only after resources parse as a JSON
         * object.
         */
        fun addRes(context: Context, resources: String, onComplete: () -> Unit) {
            val uid = UserInfoHelper.getCrtUserId()

            if (uid.isEmpty()) {
                onComplete()
                return
            }

            val resJson: JSONObject
            try {
                resJson = JSONObject(resources)
            } catch (e:Exception) {
                print(e.localizedMessage)
                onComplete()
                return
            }

            var params = mutableMapOf<String, String>()
            // The parsed object is serialized again, so the server receives the object's own JSON
            // form rather than the raw input string.
            params[requestParams.resources.field] = resJson.toString()
            params[requestParams.uid.field] = uid
            ServerHelper.postRequest(
                context,
                ServerHelper.Func.ADD_RES.funcName,
                params,
                {
                    // The response body is ignored, and success and error both just call
                    // onComplete, so callers cannot tell the two outcomes apart.
                    onComplete()
                },
                {
                    onComplete()
                }
            )
        }

        // implemented in native code
        external fun addResCallback()

        @JvmStatic
        fun addResCPP(context: Context, resources: String) {
            // The native callback fires on every outcome: empty uid, bad JSON, success or network
            // error.
            Helper.addRes(context, resources) {
                Helper.addResCallback()
            }
        }

        @JvmStatic
        fun addResForTestApp(context: Context, resources: String, onComplete : () -> Unit) {
            Helper.addRes(context, resources) {
                onComplete()
            }
        }

        /**
         * Same contract as addRes: an empty uid or bad JSON calls onComplete without a request.
         */
        fun subRes(context: Context, resources: String, onComplete: () -> Unit) {
            val uid = UserInfoHelper.getCrtUserId()

            if (uid.isEmpty()) {
                onComplete()
                return
            }

            val resJson: JSONObject
            try {
                resJson = JSONObject(resources)
            } catch (e:Exception) {
                print(e.localizedMessage)
                onComplete()
                return
            }

            var params = mutableMapOf<String, String>()
            params[requestParams.resources.field] = resJson.toString()
            params[requestParams.uid.field] = uid
            // Works like addRes but posts to SUB_RES; here too the response is ignored.
            ServerHelper.postRequest(
                context,
                ServerHelper.Func.SUB_RES.funcName,
                params,
                {
                    onComplete()
                },
                {
                    onComplete()
                }
            )
        }

        @JvmStatic
        fun subResCPP(context: Context, resources: String) {
            // subResCallback fires on every outcome, in the same way as addResCallback.
            Helper.subRes(context, resources) {
                Helper.subResCallback()
            }
        }

        @JvmStatic
        fun subResForTestApp(context: Context, resources: String, onComplete : () -> Unit) {
            Helper.subRes(context, resources) {
                onComplete()
            }
        }

        // implemented in native code
        external fun subResCallback()

        fun readJsonByName(context: Context) : JSONObject {
            // Reads the whole raw resource into a string; malformed JSON throws from the
            // constructor below, and initFirebaseStuff does not catch it.
            val jsonString = context.resources.openRawResource(R.raw.google_services).bufferedReader().use{it.readText()}
            return JSONObject(jsonString)
        }

        /**
         * Returns the value under key from the first array element that has that key; an empty
         * array or no match gives null. Example: [{"a":1},{"client_info":{…}}] with key
         * client_info returns the second element's object. Every element must be a JSON object, or
         * getJSONObject throws.
         */
        fun getObjectFromArrayByName(jsonArray: JSONArray, key: String) : JSONObject? {
            val lastIdx = jsonArray.length() - 1

            if (lastIdx >= 0) {
                for (i in 0..lastIdx) {
                    val item = jsonArray.getJSONObject(i)
                    if (item.has(key)) {
                        return item.getJSONObject(key)
                    }

                    if (i == lastIdx)
                    {
                        break
                    }
                }
            }

            return null
        }

        /**
         * Does the same first-match scan as getObjectFromArrayByName but returns a JSONArray
         * value.
         */
        fun getArrayFromArrayByName(jsonArray: JSONArray, key: String) : JSONArray? {
            val lastIdx = jsonArray.length() - 1

            if (lastIdx >= 0) {
                for (i in 0..lastIdx) {
                    val item = jsonArray.getJSONObject(i)
                    if (item.has(key)) {
                        return item.getJSONArray(key)
                    }

                    if (i == lastIdx) {
                        break
                    }
                }
            }

            return null
        }

        /**
         * Does the same first-match scan but returns a string, and returns an empty string when
         * nothing matches.
         */
        fun getStringFromArrayByName(jsonArray: JSONArray, key: String) : String {
            val lastIdx = jsonArray.length() - 1

            if (lastIdx >= 0) {
                for (i in 0..lastIdx) {
                    val item = jsonArray.getJSONObject(i)
                    if (item.has(key)) {
                        return item.getString(key)
                    }

                    if (i == lastIdx) {
                        break
                    }
                }
            }

            return ""
        }

        /**
         * Reads project_info.project_id; any missing step is logged and gives an empty string.
         */
        fun getProjectId(googleConfig: JSONObject) : String {
            try {
                val projectInfo = googleConfig.getJSONObject("project_info")
                return projectInfo.getString("project_id")

            } catch (e:Exception) {
                Log.e(TAG, e.toString())
            }

            return ""
        }

        /**
         * Follows client[i].client_info.mobilesdk_app_id, using the first client entry that has
         * client_info.
         */
        fun getApplicationId(googleConfig: JSONObject) : String {
            try {
                val clientArray = googleConfig.getJSONArray("client")
                val clientInfo = getObjectFromArrayByName(clientArray, "client_info")

                if (clientInfo != null) {
                    return clientInfo.getString("mobilesdk_app_id")
                }

            } catch (e:Exception) {
                Log.e(TAG, e.toString())
            }

            return ""
        }

        /**
         * Follows two nested first-match scans, client[i].api_key[j].current_key; a missing level
         * gives an empty string.
         */
        fun getApiKey(googleConfig: JSONObject) : String {
            try {
                val clientArray = googleConfig.getJSONArray("client")
                val apiKeyArray = getArrayFromArrayByName(clientArray, "api_key")

                if (apiKeyArray != null) {
                    return getStringFromArrayByName(apiKeyArray, "current_key")
                }

            } catch (e:Exception) {
                Log.e(TAG, e.toString())
            }

            return ""
        }


        //to call from C++
        @JvmStatic
        fun getUserEmailForTestApp() : String
        {
            return getUserEmail()
        }

        /**
         * Returns an empty string when no model is cached or the email field is absent, since
         * getString then throws and the catch returns "".
         */
        fun getUserEmail() : String
        {
            try {
                var result = ""
                if (m_UserModel != null) {
                    val resStr = m_UserModel!!.getString(userInfoFields.email.field)
                    if (resStr != null) {
                        result = resStr
                    }
                }

                return result
            }

            catch (e:Exception)
            {
                Log.e(TAG, e.message ?: "exception!")
                return  ""
            }
        }

        fun getConfigBooleanValue(key : String) : Boolean
        {
            // Gives false when the config is not loaded or lacks the key.
            return getBooleanWithDefault(m_dominiClubConfig, key, false)
        }

        /**
         * Returns the model's resources object, or an empty JSONObject when no model is cached or
         * the field is missing or not an object.
         */
        fun getServerRes(): JSONObject {
            try {
                var result = JSONObject()
                if (m_UserModel != null) {
                    val resJsonObj = m_UserModel!!.getJSONObject(userInfoFields.resources.field)
                    if (resJsonObj != null) {
                        result = resJsonObj
                    }

                }

                return result
            }

            catch (e:Exception)
            {
                Log.e(TAG, e.message ?: "exception!")
                return JSONObject()
            }
        }

        //to call from C++
        @JvmStatic
        fun getServerResJSON(): String {
            return Helper.getServerRes().toString()
        }

        fun showToastOnUIThread(activity: Activity, stringId: Int, toastLength: Int) {
            activity.runOnUiThread(Runnable { Toast.makeText(activity, activity.getText(stringId), toastLength).show() })
        }

        fun isServiceDown(context: Context) : Boolean {
            // The key is the bool resource's entry name, so the service counts as down only when
            // the loaded config sets that key to true; with no config it is false.
            val id = context.resources.getResourceEntryName(R.bool.the_service_is_down_for_maintance)
            return getConfigBooleanValue(id)
        }

        fun openEmailClient(activity : Activity, emailAddress : String) {

            // Example: versionName "1.2" and versionCode "34" put "1.2.34" between the support
            // subject and the question text, followed directly by the game name.
            val subject = activity.getString(R.string.token_support_subject) + " " + m_versionName + "." + m_versionCode + " " + activity.getString(R.string.token_email_question) + m_gameName
            val intent = Intent(Intent.ACTION_SENDTO)
            intent.data = Uri.parse("mailto:" + emailAddress + "?subject=" + subject)

            // If no app handles ACTION_SENDTO, nothing happens; the toast shows only when
            // startActivity itself throws.
            if (intent.resolveActivity(activity.packageManager) != null) {
                try {
                    activity.startActivity(intent)
                } catch (e: RuntimeException) {
                    Helper.showToastOnUIThread(activity, R.string.token_no_email_client, Toast.LENGTH_SHORT)
                }
            }
        }

        fun openUrl(activity : Activity, url : String) {
            val urlIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            activity.startActivity(urlIntent)
        }

        /**
         * FLAG_NOT_TOUCHABLE on the window blocks touch input until it is cleared; a null activity
         * or window makes either branch do nothing.
         */
        fun enableUserInput(activity : Activity?, isNeedToEnable : Boolean) {
            if (isNeedToEnable)
                activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            else
                activity?.window?.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)

        }

        fun runOnMainThread(funcToRun: () -> Unit) {
            // Posting always defers the work to a later main-loop turn, even when the caller is
            // already on the main thread.
            val mainExecutor = Handler(Looper.getMainLooper())
            mainExecutor.post {
                funcToRun()
            }
        }

        fun saveString(activity : Activity, inKey : String, inValue : String) {
            // getPreferences uses a file private to this activity, so values saved through one
            // activity are not visible through another's getPreferences. apply writes to disk
            // asynchronously.
            val mPrefs = activity.getPreferences(Context.MODE_PRIVATE)
            val editor = mPrefs.edit()
            editor.putString(inKey, inValue)
            editor.apply()
        }

        fun getString(activity : Activity, inKey : String) : String? {
            val mPrefs = activity.getPreferences(Context.MODE_PRIVATE)
            // A missing key yields an empty string.
            return mPrefs.getString(inKey, "")
        }

        /**
         * Returns true only if the active network reports cellular, Wi-Fi, Ethernet or Bluetooth
         * transport; no active network, or no capabilities for it, gives false.
         */
        private fun isConnectedToAny(activity : Activity) : Boolean{
            var result = false
            val cm =
                activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            cm.run {
                cm.activeNetwork?.let { cm.getNetworkCapabilities(it) }?.run {
                    if (hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        result = true
                    } else if (hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        result = true
                    } else if (hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                        result = true
                    } else if (hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                        result = true
                    }
                }
            }

            return result
        }

        //to call from C++
        @JvmStatic
        fun isInternetAvailable(activity : Activity) : Boolean {
            val isConnectedAny = isConnectedToAny(activity)
            // Both the device transport check and ConnectionChecker must agree before native code
            // is told the internet is available.
            return  isConnectedAny && ConnectionChecker.isInternetAvailable()
        }

        //to call from C++
        @JvmStatic
        fun getUserInfoJsonString() : String {
            // Native code always receives parseable JSON: "{}" when no user model is cached.
            val result = if (m_UserModel == null)
                "{}"
            else
                m_UserModel.toString()
            return result
        }

    }

    /**
     * Each constant's field is the key used in request parameter maps, and every key string equals
     * its constant's name.
     */
    enum class requestParams(val field: String) {
        authToken("authToken"),
        bonusForInstall("bonusForInstall"),
        gameId("gameId"),
        invitedBy("invitedBy"),
        resources("resources"),
        uid("uid"),
    }

    /**
     * Lists the keys read from the cached user model; getUserEmail and getServerRes use email and
     * resources.
     */
    enum class userInfoFields(val field: String) {
        created("created"),
        email("email"),
        registeredGames("registeredGames"),
        resources("resources")
    }
}
