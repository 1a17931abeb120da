/*
 * Entry point for launching a chat bot or a flow: show and showFlow store the org and bot ids, set
 * the domain through ZohoGCUtil, then hand off to ChatLauncher. Session variables go through
 * SessionVariables, and updateSessionVariables only works after show or showFlow has set both ids.
 * Locale and user id live in the companion, so they are process-wide and can be set before any
 * instance exists. getRequiredInstance throws until getInstance has created the singleton.
 */
package com.zoho.gc.livechat

import android.app.Activity
import android.content.Context
import com.zoho.desk.conversation.ZDChatSDK
import com.zoho.gc.gc_base.Logger
import com.zoho.gc.gc_base.ZDChatCallback
import com.zoho.gc.gc_base.ZohoGCUtil
import com.zoho.gc.livechat.asap.ChatFragment
import com.zoho.gc.livechat.util.ChatLauncher
import com.zoho.gc.livechat.util.SessionVariables
import java.util.Locale

/**
 * The constructor is private, so instances come only from getInstance.
 */
class ZohoGC private constructor(val context: Context) {

    /**
     * Stays empty until show or showFlow runs; getOrgId logs a message while it is empty but still
     * returns it.
     */
    private var orgId: String = ""

    private var botId: String = ""

    init {
        // Runs once per created instance, which is once per process given the singleton.
        ZDChatSDK.setAutoDownload(true)
    }

    fun clearData(botId: String, clearCallback: ZDChatCallback.ZDClearDataCallback) {
        ChatLauncher.clearData(context, ClearDataCallbackAdapter(clearCallback), botId)
        // The session variables are reset to an empty list as soon as the ChatLauncher call
        // returns, without waiting for the callback.
        SessionVariables.setSessionVariables(ArrayList())
    }

    fun enableLog(isLogEnabled: Boolean) {
        Logger.setLogsEnabled(isLogEnabled)
    }

    fun getBotId(): String {
        if (botId.isEmpty()) {
            Logger.checkAndLogMessage("Bot Id should not be empty")
        }
        return botId
    }

    fun getChatFragment(): ChatFragment {
        return ChatFragment()
    }

    fun getOrgId(): String {
        if (orgId.isEmpty()) {
            Logger.checkAndLogMessage("Org Id should not be empty")
        }
        return orgId
    }

    fun setDomain(domain: String) {
        ZohoGCUtil.setDomain(domain)
    }

    fun setSessionVariables(sessionVariables: java.util.ArrayList<HashMap<String, Any>>) {
        SessionVariables.setSessionVariables(sessionVariables)
    }

    fun show(activity: Activity, orgId: String, botId: String, domain: String) {
        this.orgId = orgId
        this.botId = botId
        ZohoGCUtil.setDomain(domain)
        ChatLauncher.launchBot(activity, orgId, botId)
    }

    fun showFlow(activity: Activity, orgId: String, flowId: String, domain: String) {
        this.orgId = orgId
        // The flow id goes into botId, so getBotId and updateSessionVariables use it as the bot
        // id.
        this.botId = flowId
        ZohoGCUtil.setDomain(domain)
        ChatLauncher.launchFlow(activity, orgId, flowId)
    }

    fun updateSessionVariables(sessionVariables: java.util.ArrayList<HashMap<String, Any>>) {
        // Both ids must be non-empty; each getter call here also logs its own message when its id
        // is empty.
        if (getOrgId().isNotEmpty() && getBotId().isNotEmpty()) {
            SessionVariables.updateSessionVariables(context, getOrgId(), getBotId(), sessionVariables)
        } else {
            Logger.checkAndLogMessage("orgId and widgetId Should not be empty.")
        }
    }

    companion object {
        private var instance: ZohoGC? = null

        private var locale: Locale? = null

        private var userId: String = ""

        /**
         * Lazy singleton without locking: the application context of the first context passed is
         * kept for the process and later contexts are ignored.
         */
        fun getInstance(context: Context): ZohoGC {
            if (instance == null) {
                instance = ZohoGC(context.applicationContext)
            }
            return instance!!
        }

        fun getLocale(): Locale? {
            return locale
        }

        fun getRequiredInstance(): ZohoGC {
            return instance ?: throw IllegalStateException("ZohoGC not created with context.")
        }

        fun getUserId(): String {
            return userId
        }

        fun setLocale(locale: Locale?) {
            Companion.locale = locale
        }

        fun setUserId(id: String) {
            userId = id
        }
    }

    // Forwards clear-data results to the caller's callback.
    private class ClearDataCallbackAdapter(
        private val clearCallback: ZDChatCallback.ZDClearDataCallback
    ) : ZDChatCallback.ZDClearDataCallback by clearCallback
}
