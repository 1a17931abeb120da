/*
 * Hosts a rich-text editor page inside a WebView and connects it to native code. Each style or
 * content setter does one of two things: if onPageFinished is true it runs a ScriptBuilder script
 * at once, and otherwise it saves the value in a WebViewState. EditorWebViewClient.onPageFinished
 * replays those saved values after each load, and loadEditor starts a load and clears the flag.
 * The page calls back through JsBridge, which forwards each event to the WebViewListener on the
 * main thread. When the editor is read-only, touch and scroll handling pin the vertical offset and
 * decide when parent views may take horizontal drags.
 */
package com.zoho.desk.platform.sdk.ui.classic.webview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.core.text.TextUtilsCompat
import androidx.core.widget.NestedScrollView

import com.zoho.desk.platform.sdk.data.LocaleConfig
import com.zoho.desk.platform.sdk.ui.classic.webview.listener.WebViewListener
import com.zoho.desk.platform.sdk.ui.classic.webview.util.ScriptBuilder
import com.zoho.desk.platform.sdk.ui.classic.webview.util.ScriptCommand
import com.zoho.desk.platform.sdk.ui.classic.webview.util.WebViewState
import com.zoho.desk.platform.sdk.ui.util.DimensionUtils

import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

internal class EditorWebView(context: Context) : WebView(context) {

    internal var webViewListener: WebViewListener? = null
    /**
     * True from a page's onPageFinished until the next onPageStarted or loadEditor call; every
     * setter checks it to choose between running a script now and saving the value for replay.
     */
    internal var onPageFinished: Boolean = false
    /**
     * Coordinates of the last ACTION_DOWN, used in ACTION_MOVE to measure how far and which way
     * the finger has travelled.
     */
    private var touchStartX: Float = 0.0f
    private var touchStartY: Float = 0.0f

    /**
     * Holds values set while no page is finished, plus the editable, zoom and clipboard flags that
     * other methods read directly.
     */
    private var state = WebViewState()
    /**
     * Sent to the page as SET_DIRECTION after every load; initWebView switches it to "rtl" for
     * right-to-left locales.
     */
    private var direction: String = "ltr"

    // Custom ActionModeCallback for clipboard disabled functionality
    private inner class ActionModeCallback : ActionMode.Callback {
        /**
         * Adds no items and handles no clicks, so no built-in copy or paste action runs through
         * this callback; each prepare also clears the view's focus.
         */
        override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean = false

        override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean = true

        override fun onDestroyActionMode(mode: ActionMode?) {
        }

        override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
            this@EditorWebView.clearFocus()
            return true
        }
    }

    init {
        initWebView()
    }

    // Overriding scroll behavior for custom handling
    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)

        // In read-only mode any vertical scroll is undone by scrolling back to y 0 while keeping
        // the horizontal position.
        if (!state.editable) {
            scrollTo(l, 0)
            requestLayout()
        }
    }

    // Handling touch events based on editable state
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val action = event.actionMasked

        if (state.editable) {
            // If editable, let the parent WebView handle the event
            return super.onTouchEvent(event)
        }

        // Two or more pointers, such as a pinch, stay with the WebView so zoom gestures are not
        // taken by a parent.
        if (event.pointerCount >= 2) {
            requestDisallowInterceptTouchEvent(true)
            return super.onTouchEvent(event)
        }

        when (action) {
            MotionEvent.ACTION_DOWN -> {
                touchStartX = event.x
                touchStartY = event.y
                requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                val currentX = event.x
                val currentY = event.y

                val diffX = touchStartX - currentX
                val diffY = touchStartY - currentY

                // These give the absolute distance moved on each axis, so a mostly horizontal drag
                // has scrollDeltaX at least as large as scrollDeltaY.
                val scrollDeltaX = diffX.takeIf { it >= 0 } ?: -diffX
                val scrollDeltaY = diffY.takeIf { it >= 0 } ?: -diffY

                if (scrollDeltaX >= scrollDeltaY) {
                    val scrollx = computeHorizontalScrollOffset()
                    val range = computeHorizontalScrollRange()
                    val extent = computeHorizontalScrollExtent()
                    val maxScrollX = range - extent

                    // Content no wider than the view cannot scroll sideways, so the parent may
                    // take the drag.
                    if (maxScrollX == 0) {
                        requestDisallowInterceptTouchEvent(false)
                    } else {
                        // Example: range 1000 and extent 400 give maxScrollX 600. At scrollx 0 a
                        // leftward drag (start x above current x) can still scroll the content, so
                        // the WebView keeps it. At scrollx 599 a rightward drag can too. Any
                        // scrollx from 1 to 598 also keeps it. A rightward drag at scrollx 0 goes
                        // to the parent.
                        val startSwipeX = scrollx == 0 && touchStartX > event.x
                        val endSwipeX = scrollx > maxScrollX - 2 && touchStartX < event.x
                        val intermediate = scrollx in 1 until maxScrollX - 1

                        if (startSwipeX || endSwipeX || intermediate) {
                            requestDisallowInterceptTouchEvent(true)
                        } else {
                            requestDisallowInterceptTouchEvent(false)
                        }
                    }
                } else {
                    requestDisallowInterceptTouchEvent(false)
                }
            }
        }

        return super.onTouchEvent(event)
    }

    // Setting the base URL for the WebView
    fun setBaseUrl(url: String) {
        if (onPageFinished) {
            // JSONObject.quote wraps the value in quotes and escapes it, so it forms a valid
            // JavaScript string literal inside the script.
            evaluateJavascript(ScriptBuilder.buildScript(ScriptCommand.APPEND_BASE_NODE, JSONObject.quote(url)), null)
        } else {
            state.baseUrl = url
        }
    }

    // Setting the background color
    fun setBgColor(color: Int) {
        if (onPageFinished) {
            evaluateJavascript(ScriptBuilder.buildScript(ScriptCommand.SET_BACKGROUND_COLOR, JSONObject.quote(ScriptBuilder.convertColorToHex(color))), null)
        } else {
            state.bgColor = color
        }
        // The native background is set on every call, even before load, so the view shows the
        // color while the page is still blank.
        setBackgroundColor(color)
    }

    // Setting clipboard disabled state
    fun setClipboardDisabled(disabled: Boolean) {
        // Only stored; it is read when startActionMode runs, so it affects the next selection
        // menu, not one already open.
        state.clipboardDisabled = disabled
    }

    // Setting the WebView hint
    fun setHint(hint: String) {
        if (onPageFinished) {
            evaluateJavascript(ScriptBuilder.buildScript(ScriptCommand.SET_HINT, JSONObject.quote(hint)), null)
        } else {
            state.hint = hint
        }
    }

    // Setting whether the WebView is editable
    fun setIsEditable(editable: Boolean) {
        // Saved in state as well, because touch and scroll handling read it and each load applies
        // it again.
        state.editable = editable
        if (onPageFinished) {
            evaluateJavascript(ScriptBuilder.buildScript(ScriptCommand.SET_EDITABLE, editable), null)
        }
    }

    // Setting the line height
    fun setLineHeight(lineHeight: Float) {
        if (onPageFinished) {
            evaluateJavascript(ScriptBuilder.buildScript(ScriptCommand.SET_LINE_HEIGHT, lineHeight), null)
        } else {
            state.lineHeight = lineHeight
        }
    }

    // Setting the text color
    fun setTextColor(color: Int) {
        if (onPageFinished) {
            evaluateJavascript(ScriptBuilder.buildScript(ScriptCommand.SET_COLOR, JSONObject.quote(ScriptBuilder.convertColorToHex(color))), null)
        } else {
            state.textColor = color
        }
    }

    // Setting the text size
    fun setTextSize(size: Int) {
        if (onPageFinished) {
            evaluateJavascript(ScriptBuilder.buildScript(ScriptCommand.SET_FONT_SIZE, size), null)
        } else {
            state.textSize = size
        }
    }

    // Enabling or disabling zoom control for the WebView
    fun setZoomEnable(enabled: Boolean) {
        state.zoomEnabled = enabled
        // Applied to the settings at once and also saved, so after every page finish the setting
        // follows state.zoomEnabled rather than the true set in initWebView.
        this.settings.builtInZoomControls = enabled
    }

    // Overriding startActionMode to handle clipboard disabled functionality
    override fun startActionMode(callback: ActionMode.Callback?, type: Int): ActionMode? {
        // When clipboard is disabled, the caller's callback is swapped for ActionModeCallback, so
        // the selection mode opens without its usual handlers.
        return super.startActionMode(if (state.clipboardDisabled) ActionModeCallback() else callback, type)
    }

    // Initializing the WebView
    private fun initWebView() {
        // Setting scrollbar styles
        isHorizontalScrollBarEnabled = false
        isVerticalScrollBarEnabled = false
        this.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY

        // Determining the text direction based on the locale
        val config = LocaleConfig.instance ?: LocaleConfig().also { LocaleConfig.instance = it }
        val localeLayoutDirection = TextUtilsCompat.getLayoutDirectionFromLocale(
            config.locale ?: Locale.getDefault()
        )

        // TextUtilsCompat returns ViewCompat.LAYOUT_DIRECTION_RTL, which is 1, for right-to-left
        // locales.
        if (localeLayoutDirection == 1) { // RTL
            direction = "rtl"
        }

        // Configuring WebView settings
        this.settings.apply {
            builtInZoomControls = true
            loadsImagesAutomatically = true // Enable automatic image loading
            loadWithOverviewMode = true // Zoom out to fit the content width
            WebView.setWebContentsDebuggingEnabled(false) // Disable WebView debugging
            useWideViewPort = true // Enable meta tag viewport settings
            setInitialScale(1) // Start at the smallest scale
            defaultTextEncodingName = "UTF-8" // Set UTF-8 as default character encoding
            setRenderPriority(WebSettings.RenderPriority.HIGH) // Set rendering priority to HIGH
            displayZoomControls = false // Hide zoom controls
            javaScriptEnabled = true // Enable JavaScript execution
        }

        // Adding JavaScript interface for bridge communication
        this.addJavascriptInterface(JsBridge(), "ZDWebViewNativeHandler")

        // Setting custom WebViewClient for handling web interactions
        this.webViewClient = EditorWebViewClient()
    }

    // JavaScript interface called by the editor page
    inner class JsBridge {

        @JavascriptInterface
        fun onContentChanged(content: String) {
            // WebView calls JavascriptInterface methods on a background thread, so each one moves
            // to the main dispatcher before touching the listener.
            CoroutineScope(Dispatchers.Main).launch {
                webViewListener?.onContentChanged(content)
            }
        }

        @JavascriptInterface
        fun onKeyUp(keyCode: String?) {
            CoroutineScope(Dispatchers.Main).launch {
                webViewListener?.onKeyUp(keyCode)
            }
        }

        @JavascriptInterface
        fun onContentLoaded() {
            CoroutineScope(Dispatchers.IO).launch {
                // Short pause so the page can settle before notifying
                delay(150L)
                withContext(Dispatchers.Main) {
                    webViewListener?.onContentLoaded()
                }
            }
        }

        @JavascriptInterface
        fun onFocusChange(hasFocus: String, id: String?) {
            CoroutineScope(Dispatchers.Main).launch {
                // String.toBoolean is true only for "true", ignoring case, so any other text from
                // the page counts as no focus.
                webViewListener?.onFocusChange(hasFocus.toBoolean(), id)
            }
        }
    }

    inner class EditorWebViewClient : WebViewClient() {

        // Lets the listener decide on navigation when one is set
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            // When no listener is set, the default WebViewClient behavior decides; the same
            // pattern applies to the other overrides here.
            return webViewListener?.shouldOverrideRequest(request) ?: super.shouldOverrideUrlLoading(view, request)
        }

        @Suppress("DEPRECATION")
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            return webViewListener?.shouldOverrideUrl(url) ?: super.shouldOverrideUrlLoading(view, url)
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // Clearing the flag makes setters save to state again while the new page loads.
            onPageFinished = false
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // Set before the replay so each setter below runs its script instead of saving the
            // value back into state. setIsEditable and setZoomEnable always run, while the others
            // run only for values that were saved. The listener hears onPageLoaded last, after
            // direction is applied.
            onPageFinished = true
            state.baseUrl?.let {
                setBaseUrl(it)
            }
            state.textColor?.let {
                setTextColor(it)
            }
            state.textSize?.let {
                setTextSize(it)
            }
            state.lineHeight?.let {
                setLineHeight(it)
            }
            state.content?.let {
                setContent(it.first, it.second)
            }
            state.bgColor?.let {
                setBgColor(it)
            }
            setIsEditable(state.editable)
            state.hint?.let {
                setHint(it)
            }
            setZoomEnable(state.zoomEnabled)
            evaluateScript(ScriptBuilder.buildScript(ScriptCommand.SET_DIRECTION, JSONObject.quote(direction)))
            webViewListener?.onPageLoaded()
        }

        override fun shouldInterceptRequest(
            view: WebView?,
            request: WebResourceRequest?
        ): WebResourceResponse? {
            return webViewListener?.shouldInterceptRequest(request) ?: super.shouldInterceptRequest(view, request)
        }
    }

    fun loadEditor(linkTag: String?, metaTag: String?) {
        // Cleared before loading so setters called during the load are saved and replayed when it
        // finishes.
        onPageFinished = false

        // The android_asset base URL lets the page load its scripts and stylesheet from app
        // assets. linkTag goes between the scripts and the stylesheet and metaTag after it, and a
        // null tag adds nothing.
        this.loadDataWithBaseURL(
            "file:///android_asset",
            StringBuilder()
                .append("<!doctype html>\n<html  lang=\"ja\">\n    <head>\n        <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=yes\"/>\n        <script src=\"file:///android_asset/js/ZDWebView.js\"></script>\n        <script src=\"file:///android_asset/js/ZDWebEditor.js\"></script>\n")
                .append(linkTag ?: "")
                .append("        <link type=\"text/css\" rel=\"stylesheet\" href=\"file:///android_asset/css/ZDWebView.css\">\n")
                .append(metaTag ?: "")
                .append("    </head>\n    <body is-html = true></body>\n</html>")
                .toString(),
            "text/html; charset=utf-8",
            "UTF-8",
            null
        )

    }

    fun setContent(content: String, isHtml: Boolean) {
        if (onPageFinished) {
            evaluateJavascript(ScriptBuilder.buildScript(ScriptCommand.SET_CONTENT, JSONObject.quote(content), isHtml), null)
        } else {
            // Only the latest content and its HTML flag are kept; earlier calls made before load
            // are replaced.
            state.content = content to isHtml
        }
    }

    fun setWebViewListener(webViewListener: WebViewListener) {
        // A listener set after the page has finished would miss onPageLoaded, so it is told right
        // away, before being stored.
        if (onPageFinished) {
            webViewListener.onPageLoaded()
        }
        this.webViewListener = webViewListener
    }

    companion object {
        fun scrollIntoView(editorWebView: EditorWebView, i: Float) {
            val point = Point()
            // findScrollView leaves point as the editor's offset inside the nearest
            // NestedScrollView ancestor; with no such ancestor nothing scrolls.
            val findScrollView: NestedScrollView = editorWebView.findScrollView(editorWebView, point)?: return
            val scrollView = findScrollView
            val viewHeight = scrollView.height
            val scrollAmount = scrollView.scrollY
            val offset = DimensionUtils.dpToPx(i, editorWebView.context)
            // Example: editor top 300 and dpToPx giving 40 make j 340. With scrollY 500 the view
            // scrolls up to 340. With scrollY 0, textZoom 100 and height 400, 440 reaches 400, so
            // it scrolls to 40.
            val j = point.y + offset // j is the y position of the element in the editorWebView
            if (scrollAmount > j) {
                scrollView.smoothScrollTo(0, scrollAmount - (scrollAmount - j))
            } else if (viewHeight <= ((j - scrollAmount) + editorWebView.settings.textZoom)) {
                scrollView.smoothScrollTo(0,(((j - scrollAmount) + editorWebView.settings.textZoom) - viewHeight) + scrollAmount)
            }
        }
    }

    private fun evaluateScript(script: String, valueCallback: ValueCallback<String>? = null) {
        // The script runs with no result callback.
        this.evaluateJavascript(script, null)
    }

    private fun findScrollView(view: View, point: Point): NestedScrollView? {
        // Adds this view's left and top, then recurses through each parent below the
        // NestedScrollView, summing offsets into point. It returns null on reaching a parent that
        // is not a ViewGroup.
        point.x = point.x + view.left
        point.y = point.y + view.top
        val parent = view.parent
        if (parent is ViewGroup) {
            return if (parent is NestedScrollView) {
                parent
            } else findScrollView(parent, point)
        }
        return null
    }
}
