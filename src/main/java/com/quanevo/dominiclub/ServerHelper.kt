/*
 * Calls server functions over HTTP with Volley. Each call names a function, which constructUrl
 * appends as a path segment to the base URL. GET puts the parameters in the query string, while
 * POST sends them as form fields in the body. Both methods share one lazily created request queue
 * and one retry policy. They report back only through the onComplete or onError callbacks, which
 * Volley runs on the main thread once the request finishes.
 */
package com.quanevo.dominiclub

import android.content.Context
import android.net.Uri
import android.util.Log
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley

class ServerHelper {

    enum class EventParam(val fieldName: String) {
        USER_ID("uid"), UNUQIE_ID("unique_id")
    }
    enum class Events(val fieldName: String) {
        INVITE_FRIENDS("Invite_friends_new"),
        GET_COINS_FRIENDLINK("Get_coins_friendlink_new"),
        GET_COINS_INVITE("Get_coins_invite_new"),
        REGISTRATION_USER("Registration_user"),
        IS_FIRST_REGISTERED_GAME("isFirstRegisteredGame"),
        UNIQUE_ID_INSTALL_FRIENDLINK("uniqueIdInstallFriendlink"),
        INSTALL_FRIENDLINK("Install_friendlink_new")
    }

    /**
     * Each funcName becomes the last path segment of the request URL, for example the base URL
     * followed by /getUserInfo.
     */
    enum class Func(val funcName: String) {
        GET_DOMINI_CLUB_CONFIG("getDominiClubConfig"),
        GET_USER_INFO("getUserInfo"),
        SET_START_RES("setStartRes"),
        ADD_RES("addRes"),
        SUB_RES("subRes"),
    }

    companion object staticFields {
        /**
         * Every function name is appended as a path segment under this base URL, which the
         * system property dominiclub.server.url replaces.
         */
        private val m_serverUrl = "https://cloud-functions.example"

        // initial timeout ms, max retries, backoff multiplier
        private val m_retryPolicy: RetryPolicy = DefaultRetryPolicy(
            0,
            1,
            1F
        )

        // One queue, with its worker threads, serves every request of the process.
        private var m_queue: RequestQueue? = null

        /**
         * Created on first use from the application context, since the cached queue lives for the
         * whole process rather than for the caller's Activity.
         */
        private fun getQueue(context: Context): RequestQueue {
            return m_queue ?: Volley.newRequestQueue(context.applicationContext).also { m_queue = it }
        }

        private fun getServerUrl(): String {
            // Reads the property on every call, so changing it later redirects any request built
            // afterwards.
            return System.getProperty("dominiclub.server.url", m_serverUrl)
        }

        /**
         * Uri.Builder percent-encodes each key and value; getUserInfo with uid=42 yields the base
         * URL followed by /getUserInfo?uid=42.
         */
        private fun constructUrl(funcName: String, params: Map<String, String>): String {
            val uri = Uri.parse(getServerUrl()).buildUpon()
            uri.appendPath(funcName)
            for (param in params) {
                uri.appendQueryParameter(param.key, param.value)
            }
            return uri.build().toString()
        }

        fun getRequest(
            context: Context,
            funcName: String,
            params: Map<String, String>,
            onComplete: (result: String) -> Unit,
            onError: (result: VolleyError) -> Unit
        ) {
            val url = constructUrl(funcName, params)
            val queue = getQueue(context)

            val stringRequest = StringRequest(
                Request.Method.GET,
                url,
                { response ->
                    onComplete(response)
                },
                { volleyError ->
                    onError(volleyError)
                })

            stringRequest.retryPolicy = m_retryPolicy
            queue.add(stringRequest)
        }

        fun postRequest(
            context: Context,
            funcName: String,
            params: Map<String, String>,
            onComplete: (result: String) -> Unit,
            onError: (result: VolleyError) -> Unit
        ) {
            // An empty map keeps the URL to the base plus the function name, with no query string.
            val url = constructUrl(funcName, mutableMapOf())
            val queue = getQueue(context)

            // params are sent as the POST body instead of the query string
            val stringRequest = object : StringRequest(
                Request.Method.POST,
                url,
                { response ->
                    Log.d("Response", response)
                    onComplete(response)

                },
                { error ->
                    Log.d("Error.Response", error.localizedMessage ?: "Response error")
                    onError(error)
                }) {
                // Volley calls this while building the body and encodes the map as form fields, so
                // the caller's map is read at send time, not when postRequest runs.
                override fun getParams(): Map<String, String> {
                    return params
                }
            }

            stringRequest.retryPolicy = m_retryPolicy
            queue.add(stringRequest)
        }
    }
}
