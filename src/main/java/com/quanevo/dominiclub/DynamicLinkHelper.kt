/*
 * Builds an invite link that carries the current user's id, shortens it, and opens a share chooser
 * with the invitation text; on the receiving side, it reads the inviter id back out of an incoming
 * link. Sharing runs in two stages: stage1LinkGeneration builds a long dynamic link and
 * asynchronously requests a short one, and either outcome hands a link to stage2TextGeneration,
 * which fills the template and shows the chooser. The app the user picks is reported to
 * ApplicationSelectorReceiver through a pending broadcast. onLinkReceived stores the inviter id in
 * game info and sends an install event when the id is non-empty.
 */
package com.quanevo.dominiclub

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.net.Uri

import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.safedk.android.utils.Logger

import org.json.JSONObject

class DynamicLinkHelper {
    companion object staticFields {
        private val STORED_INVITE_LINK_KEY = "STORED_INVITE_LINK_KEY"

        /**
         * shortLink selects the store-app scheme instead of the web address; the package id is
         * appended unchanged.
         */
        fun getGPLinkByPkg(id: String, shortLink: Boolean): String {
            val result = if (shortLink)  "market://details?id=" else "https://play.google.com/store/apps/details?id="
            return result + id
        }

        fun stage1LinkGeneration(activity: Activity) {
            val pkgName = activity.packageName
            var gpLink = getGPLinkByPkg(pkgName, false)
            // onLinkReceived later reads this invitedBy parameter back.
            gpLink += "&invitedBy=" + UserInfoHelper.getCrtUserId()

            val dynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
                    .setLink(Uri.parse(gpLink))
                    .setDomainUriPrefix(activity.getString(R.string.dynamic_links_url_prefix))
                    .setAndroidParameters(DynamicLink.AndroidParameters.Builder(pkgName)
                            .setFallbackUrl(Uri.parse(getGPLinkByPkg(pkgName, false))).build())
                    .setGoogleAnalyticsParameters(DynamicLink.GoogleAnalyticsParameters.Builder()
                            .setSource(Helper.m_gameInfo.m_gameId)
                            .setCampaign("invite_friend")
                            .setMedium(pkgName)
                            .build())
                    .buildDynamicLink()

            // The long link is assembled locally, with no network request.
            val longLink = dynamicLink.uri

            // The completion listener also runs on failure but does nothing then, so each outcome
            // shows the share dialog once.
            FirebaseDynamicLinks.getInstance().createDynamicLink()
                    .setLongLink(longLink)
                    .buildShortDynamicLink()
                    .addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            // Short link created
                            val shortLinkCreated = task.result.shortLink.toString()
                            // The short link is kept under STORED_INVITE_LINK_KEY through
                            // Helper.saveString.
                            Helper.saveString(activity, STORED_INVITE_LINK_KEY, shortLinkCreated)
                            stage2TextGeneration(activity, shortLinkCreated)
                        }
                    }
                    .addOnFailureListener {
                        // Without a short link the long one is shared.
                        stage2TextGeneration(activity, longLink.toString())
                    }
        }

        fun stage2TextGeneration(activity: Activity, shortDynamicLink: String) {
            val templateText = activity.getString(R.string.token_invite_friend_msg);
            // If the template lacks the placeholder, the text is shared without the link.
            showShareDialogInternal(activity, templateText.replace("%game_dynamic_link%", shortDynamicLink));
        }

        private fun showShareDialogInternal(activity: Activity, textToShare: String) {
            // Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse and refresh a
            // single pending intent.
            val pendingIntent =
                PendingIntent.getBroadcast(
                    activity,
                    0,
                    Intent(activity, ApplicationSelectorReceiver::class.java),
                    PendingIntent.FLAG_UPDATE_CURRENT
                )

            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(
                Intent.EXTRA_TEXT,
                textToShare
            )

            // The three-argument chooser sends the chosen component to the receiver through the
            // pending intent.
            activity.safedk_Activity_startActivity(
                Intent.createChooser(
                    intent,
                    activity.getString(R.string.token_invite_friend),
                    pendingIntent.intentSender
                )
            )
        }

        @JvmStatic
        fun showShareDialog(activity: Activity) {
            stage1LinkGeneration(activity)
        }

        @JvmStatic
        fun onLinkReceived(activity: Activity, deeplink: String) {
            // The link is decoded first, so a link whose query arrives percent-encoded still
            // exposes invitedBy.
            val receivedLinkUri = Uri.parse(Uri.decode(deeplink))

            // Only the first invitedBy parameter is used, and the loop stops there.
            for (queryName in receivedLinkUri.queryParameterNames) {
                if (queryName == "invitedBy") {
                    val invitedBy = receivedLinkUri.getQueryParameter(queryName)
                    if (invitedBy != null) {
                        // The value is stored even when empty, but the event is sent only for a
                        // non-empty id.
                        Helper.m_gameInfo.m_invitedBy = invitedBy
                        if (invitedBy.isNotEmpty()) {
                            val map = mapOf( ServerHelper.EventParam.UNUQIE_ID.fieldName to invitedBy)
                            InviteEvent.sendAnalyticsEngine(
                                ServerHelper.Events.UNIQUE_ID_INSTALL_FRIENDLINK.fieldName,
                                ServerHelper.Events.INSTALL_FRIENDLINK.fieldName,
                                JSONObject(map).toString()
                            )
                        }

                    }
                    break
                }
            }
        }

        /**
         * Writes a debug log line, then starts the activity; a null intent is ignored.
         */
        fun Activity.safedk_Activity_startActivity(intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
            if (intent == null) return;
            startActivity(intent)
        }
    }
}
