package com.quanevo.bfg.placeholder.UI

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import androidx.fragment.app.Fragment
import com.android.volley.Request
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.quanevo.bfg.placeholder.GameActivity
import com.quanevo.cc5.R
import java.io.File

/**
 * The more-games page: fetched from the network (the system property moregames.url, else the
 * string more_games_page_url), kept in the app's files, and shown from that copy when the network
 * fails. Closing it, or having no page at all, hands over to the game.
 */
class MoreGamesFragment : Fragment() {
    internal val TAG = "MoreGamesFragment"
    internal var finalPage: String? = null
    internal lateinit var webViewPage: WebView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.more_games, container, false)
        webViewPage = view.findViewById(R.id.webViewPage)
        // A hard cast: the host activity must be a GameActivity.
        view.findViewById<Button>(R.id.moreGamesCloseBtn).setOnClickListener {
            (activity as GameActivity).runGameAfterMoreGamesIsShown()
        }
        loadPage()
        return view
    }

    private fun cacheFile() = File(requireContext().filesDir, "moregames.html")

    private fun loadPage() {
        // The system property wins over the string resource.
        val url = System.getProperty("moregames.url") ?: getString(R.string.more_games_page_url)
        val request = StringRequest(Request.Method.GET, url,
            { page ->
                cacheFile().writeText(page)
                // The time of the last update, in milliseconds since the epoch.
                GameActivity.m_SharedPreferences.edit().putLong(GameActivity.m_MoreGamesUpdated_at, System.currentTimeMillis()).apply()
                (activity as? GameActivity)?.setIsMoreGamesCacheReady(true)
                finalPage = page
                showPage()
            },
            {
                // The cached copy is used only if the ready flag is set and the file exists.
                // Otherwise finalPage is null and the page is flagged as failed.
                val cacheReady = GameActivity.m_SharedPreferences.getBoolean(GameActivity.m_IsMoreGamesCacheReady, false)
                finalPage = if (cacheReady && cacheFile().exists()) cacheFile().readText() else null
                showPage()
            })
        // Each load builds a new request queue.
        Volley.newRequestQueue(requireContext()).add(request)
    }

    private fun showPage() {
        // If the fragment is no longer attached to a GameActivity, nothing is shown or handed
        // over.
        val gameActivity = activity as? GameActivity ?: return
        applyLoadedPage()
        // The flag is set only when no page could be produced. The game then starts at once
        // instead of leaving an empty page up.
        if (GameActivity.m_bIsMoregamesShown) {
            gameActivity.runGameAfterMoreGamesIsShown()
        }
    }
}

// Shows the loaded page if there is one; otherwise logs the failure and flags it.
internal fun MoreGamesFragment.applyLoadedPage() {
    // On success the shown-flag is cleared; it is set only when neither network nor cache produced
    // a page.
    finalPage?.let { html ->
        webViewPage.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
        // The WebView becomes visible only once a page is loaded.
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
