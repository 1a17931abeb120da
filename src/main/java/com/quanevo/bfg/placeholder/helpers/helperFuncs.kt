/*
 * Builds store links for a package id and opens them. openInMarket asks isGooglePlay which store
 * to use and first tries the short app-scheme link. If no activity can handle that link, it falls
 * back to the same store's web link. getAppPkg reads the running app's package name from App.
 */
package com.quanevo.bfg.placeholder.helpers

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

import com.quanevo.bfg.placeholder.App

class helperFuncs {

    companion object staticFields {

        private const val prefSelectedStore = "https://play.google.com/store/apps/details?id="
        private const val prefSelectedStoreAmzn = "https://www.amazon.com/gp/mas/dl/android?p="
        private const val prefSelectedStoreVia = "market://details?id="
        private const val prefSelectedStoreAmznVia = "amzn://apps/android?p="


        fun getGPLinkByPkg(pkgId:String, shortLink:Boolean): String {
            val selStr = if (shortLink) prefSelectedStoreVia else prefSelectedStore
            return selStr + pkgId
        }

        fun getAmazonLinkByPkg(pkgId:String, shortLink:Boolean): String {
            val selStr = if (shortLink) prefSelectedStoreAmznVia else prefSelectedStoreAmzn
            return selStr + pkgId
        }

        @JvmStatic
        fun getAppPkg():String{
            return App.getApp().packageName
        }



        fun isGooglePlay():Boolean {
            return true
        }

        @JvmStatic
        fun openInMarket(activity:Activity, pkgId:String) {
            val gp = isGooglePlay()
            // The scheme link only resolves if an installed app claims that scheme, which is why
            // the attempt sits inside the try.
            val store = if (gp) getGPLinkByPkg(pkgId, true) else getAmazonLinkByPkg(pkgId, true)
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(store)))
            } catch (e: ActivityNotFoundException) {
                // Reached on ActivityNotFoundException, when the web URL is opened instead; this
                // second call is outside the try, so its own exception reaches the caller.
                val storeWeb = if (gp) getGPLinkByPkg(pkgId, false) else getAmazonLinkByPkg(pkgId, false)
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(storeWeb)))
            }
        }
    }
}
