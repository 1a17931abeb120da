/*
 * Finds a stored user id by checking a list of content providers one at a time, and gives static
 * access to it. Construction registers the object as the shared companion instance, loads the
 * provider list, then starts the search on the main thread. Each step opens a DBHelper whose
 * callback reads USER_ID, then either stops or moves on to the next index. When the list runs out,
 * the app's own provider is opened. A separate deletion walk removes USER_ID from every provider
 * in the same order.
 */
package com.quanevo.dominiclub

import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser

class UserInfoHelper(fragmentActivity: FragmentActivity, onComplete: () -> Unit) {
    /**
     * Provider URI strings, filled in init and walked in list order by both the search and the
     * deletion.
     */
    private var m_contentProviders: ArrayList<String> = arrayListOf()

    /**
     * The search and the deletion keep separate positions, so neither disturbs the other; only the
     * deletion position is reset, in deleteUserId.
     */
    private var m_crtContentProvider = 0
    private var m_crtContentProviderToDeleteFrom = 0
    /**
     * Replaced at every step of either walk; the static accessors read and write through whichever
     * DBHelper is current, so their results depend on how far a walk has got.
     */
    private var m_dbHelper: DBHelper? = null

    private var m_onComplete: () -> Unit

    companion object {
        /**
         * Invoked only when the search takes a user id from a provider other than this app's own.
         */
        private var m_callbackFindUser: (() -> Unit)? = null
        private var m_instance: UserInfoHelper? = null
        private fun getInstance(): UserInfoHelper? { return m_instance }
        fun getCrtUserId(): String {
            // Returns an empty string when there is no instance, no DBHelper is open yet, or the
            // key has no value; isLoggedIn relies on that.
            return getInstance()?.m_dbHelper?.getValue(DBHelper.staticFields.dbKeys.USER_ID.get_key()) ?: ""
        }
        @JvmStatic
        fun isLoggedIn(): Boolean {
            return getCrtUserId().isNotEmpty()
        }
        fun saveUserId(userId: String) {
            getInstance()?.m_dbHelper?.setValue(DBHelper.staticFields.dbKeys.USER_ID.get_key(), userId)
        }
        fun deleteUserId(fragmentActivity: FragmentActivity, onComplete: () -> Unit) {
            // With no instance, nothing runs and onComplete is never called.
            getInstance()?.apply {
                m_crtContentProviderToDeleteFrom = 0
                removeUserIdFromContentProviders(fragmentActivity, onComplete)
            }
        }
        fun getCrtFirebaseUser(): FirebaseUser? {
            return FirebaseAuth.getInstance(Helper.getDominiClubFirebaseInstance()).getCurrentUser()
        }
        @JvmStatic
        fun setCallbackFindUserStatic(onCompleteLocal: () -> Unit) {
            m_callbackFindUser = onCompleteLocal
        }
    }

    init {
        m_onComplete = onComplete
        // Each construction replaces the shared instance that the companion functions use.
        m_instance = this

        m_contentProviders = DCContentProvider.getDCContentProviders(fragmentActivity)

        // The search is started through Helper.runOnMainThread rather than run inline.
        Helper.runOnMainThread {
            findUserIdFromContentProviders(fragmentActivity)
        }
    }

    // Walks the known content providers until one holds a user id; otherwise falls back to this app's own provider.
    private fun findUserIdFromContentProviders(fragmentActivity: FragmentActivity) {
        // getOrNull returns null once the index passes the end, which selects the fallback; with
        // two providers, indices 0 and 1 are tried and index 2 opens the app's own provider.
        m_contentProviders.getOrNull(m_crtContentProvider)?.let { providerString ->
            val uri = Uri.parse(providerString)
            m_dbHelper = DBHelper(fragmentActivity, uri) {
                val userId = m_dbHelper?.getValue(DBHelper.staticFields.dbKeys.USER_ID.get_key())
                if (userId != null) {
                    if (!DCContentProvider.isOurProvider(providerString)) {
                        // saveUserId writes through m_dbHelper, which at this point is the
                        // DBHelper just opened for providerString.
                        saveUserId(userId)
                        m_callbackFindUser?.invoke()
                    }

                    continueLoading()
                } else {
                    continueFindUserId(fragmentActivity)
                }
            }
        } ?: run {
            m_dbHelper = DBHelper(fragmentActivity, DCContentProvider.Companion.contentProviderStuff.contentUri) {
                continueLoading()
            }
        }
    }

    private fun continueFindUserId(fragmentActivity: FragmentActivity) {
        m_crtContentProvider++
        findUserIdFromContentProviders(fragmentActivity)
    }

    private fun removeUserIdFromContentProviders(fragmentActivity: FragmentActivity, onComplete: () -> Unit) {
        m_contentProviders.getOrNull(m_crtContentProviderToDeleteFrom)?.let { providerString ->
            val uri = Uri.parse(providerString)
            m_dbHelper = DBHelper(fragmentActivity, uri) {
                val userId = m_dbHelper?.getValue(DBHelper.staticFields.dbKeys.USER_ID.get_key())
                if (userId != null) {
                    m_dbHelper?.removeValue(DBHelper.staticFields.dbKeys.USER_ID.get_key())
                }
                // Advances whether or not a value was found, so every provider in the list is
                // visited.
                m_crtContentProviderToDeleteFrom++
                removeUserIdFromContentProviders(fragmentActivity, onComplete)
            }
        } ?: run {
            // After the last provider, the app's own provider is opened before onComplete, which
            // leaves m_dbHelper pointing at it.
            m_dbHelper = DBHelper(fragmentActivity, DCContentProvider.Companion.contentProviderStuff.contentUri) {
                onComplete()
            }
        }
    }

    private fun continueLoading() {
        m_onComplete()
    }
}
