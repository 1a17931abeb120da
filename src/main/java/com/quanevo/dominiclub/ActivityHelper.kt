/*
 * Launches DCActivity from the given activity when Helper reports a connection, and NIActivity
 * otherwise.
 */
package com.quanevo.dominiclub

import android.content.Intent

import androidx.fragment.app.FragmentActivity

class ActivityHelper {
    companion object staticFields {
        @JvmStatic
        fun showClubActivity(activity: FragmentActivity) {

            var intent:Intent
            // The connection check happens once, when this method runs.
            if (Helper.isInternetAvailable(activity)) {
                intent = Intent(activity, DCActivity::class.java)
            } else {
                intent = Intent(activity, NIActivity::class.java)
            }

            activity.startActivity(intent)
        }
    }


}
