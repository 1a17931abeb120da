package com.quanevo.bfg.placeholder.UI

import android.util.Log
import android.view.View
import com.quanevo.bfg.placeholder.GameActivity

// Shows the loaded page if there is one; otherwise logs the failure and flags it.
internal fun MoreGamesFragment.applyLoadedPage() {
    // On success the shown-flag is cleared; it is set only when neither network nor cache produced
    // a page.
    finalPage?.let { html ->
        webViewPage.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
        webViewPage.visibility = View.VISIBLE
        GameActivity.m_bIsMoregamesShown = false
    } ?: run {
        Log.e(
            TAG,
            "Failed to load page: Network and cache are unavailable."
        )
        GameActivity.m_bIsMoregamesShown = true
    }
}
