/*
 * Handles a broadcast that carries any extras by sending an INVITE_FRIENDS analytics event, whose
 * JSON body maps the UNUQIE_ID field name to the current user id. Any exception is caught and
 * logged, including one caused by missing extras.
 */
package com.quanevo.dominiclub

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import com.google.gson.Gson

import java.util.Objects

class ApplicationSelectorReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        try {
            // requireNonNull throws NullPointerException when the extras are null, and the catch
            // below handles it.
            val extras = Objects.requireNonNull(intent.extras)
            if (!extras.isEmpty) {
                var params = hashMapOf(ServerHelper.EventParam.UNUQIE_ID.fieldName to UserInfoHelper.getCrtUserId())
                val paramJsonStr = Gson().toJson(params)
                InviteEvent.sendAnalytics(context as Activity, ServerHelper.Events.INVITE_FRIENDS.fieldName, paramJsonStr)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d("ApplicationSelectorReceiver", "Error: collection is null! Please, debugging.\n" + Unit)
        }
    }
}
