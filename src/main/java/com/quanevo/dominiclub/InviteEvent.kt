/*
 * Both analytics entry points do nothing: each checks the private enable flag, which stays false,
 * and has an empty body.
 */
package com.quanevo.dominiclub

import android.app.Activity

class InviteEvent {
    companion object {
        private var enable = false

        fun sendAnalytics(activity: Activity, nameEvent: String, jsonData: String) {
            if (enable) {
            }
        }

        fun sendAnalyticsEngine(uniqueKey: String, nameEvent: String, jsonData: String) {
            if (enable) {
            }
        }
    }
}
