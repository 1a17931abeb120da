/*
 * Small helpers for the chat UI: they turn byte counts into a megabyte label, check email and URL
 * input and give the matching error label, send taps on links in a TextView to a listener, and
 * open a web address in a custom tab. inputValidation and validationErrorMessage apply the same
 * EMAIL and URL checks. For a non-empty value, inputValidation returns true exactly when
 * validationErrorMessage returns an empty string.
 */
package com.zoho.desk.conversation.chat.util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.Layout
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView
import androidx.browser.customtabs.CustomTabsIntent
import com.zoho.desk.conversation.chat.holder.view.ChatLinkClickListener
import com.zoho.desk.conversation.util.ZDResourceUtil
import com.zoho.gc.gc_base.ZDThemeUtil
import java.util.regex.Matcher
import java.util.regex.Pattern

object ZDUtil {

    private const val HTTP_PREFIX = "http"

    /**
     * Divides by 1000 twice, first in integer arithmetic. Anything under 1000 bytes shows as
     * "0.0MB", and 2,500,000 bytes becomes 2500, then 2.5, giving "2.5MB".
     */
    fun bytesToMb(bytes: Long): String {
        return ((bytes/1000).toDouble() / 1000).toString() +"MB"
    }

    /**
     * An empty value fails for every type, and types other than EMAIL and URL accept any non-empty
     * text.
     */
    fun inputValidation(value : String, type : String) : Boolean {
        return when {
            value.isEmpty() -> false
            type == "EMAIL" -> isValidEmail(value)
            type == "URL" -> isValidUrl(value)
            else -> true
        }
    }

    fun isValidEmail(email: String?): Boolean {
        val pattern = "^[a-zA-Z0-9_+&*-]+(?:\\.[a-zA-Z0-9_+&*-]+)*@(?:[a-zA-Z0-9-]+\\.)+[a-zA-Z]{2,7}$".toRegex()
        return if (email == null) false else pattern.matches(email)
    }

    fun isValidUrl(url: String?) : Boolean {
        var matcher : Matcher = Pattern.compile("^(ht|f)tp(s?)\\:\\/\\/[-.\\w]*(\\/?)([a-zA-Z0-9\\-\\.\\?\\,\\:\\'\\/\\\\+=&amp;%\\$#_@]*)?$").matcher(url)
        return matcher.matches()
    }

    fun validationErrorMessage(value: String, type: String) : String {
        return when {
            type == "EMAIL" -> {
                if (isValidEmail(value)) ""
                else ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.EMAIL_VALIDATION)
            }
            type == "URL" -> {
                if (isValidUrl(value)) ""
                else ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.URL_VALIDATION)
            }
            else -> ""
        }
    }

    /**
     * Extends the platform link movement so that a finished tap on a URLSpan sends the span's URL
     * to the listener and returns without running the default link action.
     */
    class LinkClickMovementMethod(mOnLinkClickedListener: ChatLinkClickListener) :
        LinkMovementMethod() {
        val listener: LinkClickListener = mOnLinkClickedListener

        override fun onTouchEvent(
            widget: TextView,
            buffer: Spannable,
            event: MotionEvent
        ): Boolean {
            if (event.action == MotionEvent.ACTION_UP) {
                val x: Int = event.x.toInt()
                val y: Int = event.y.toInt()
                // Padding is removed and scroll is added so the touch point is relative to the
                // text. It is then mapped to a line and a character offset, and spans are looked
                // up at that single offset.
                val tvX: Int = x - widget.totalPaddingLeft
                val tvY: Int = y - widget.totalPaddingTop
                val scrollX: Int = widget.scrollX
                val scrollY: Int = widget.scrollY
                val actualX: Int = tvX + scrollX
                val actualY: Int = tvY + scrollY
                val layout: Layout = widget.layout
                val line: Int = layout.getLineForVertical(actualY)
                val off: Int = layout.getOffsetForHorizontal(line, actualX.toFloat())
                val spans: Array<URLSpan> =
                    buffer.getSpans(off, off, URLSpan::class.java)
                // Only a tap on a link is consumed; anything else gets the default handling
                if (spans.isNotEmpty()) {
                    // When spans overlap at the offset, only the URL of the first one is passed
                    // on.
                    val url: String = spans[0].url
                    listener.onLinkClicked(url)
                    return true
                }
            }
            return super.onTouchEvent(widget, buffer, event)
        }

        interface LinkClickListener {
            fun onLinkClicked(url: String?)
        }
    }


    /**
     * Both branches build a custom tab tinted with the accent colour and try to open it in the
     * Chrome package. If that launch throws, a plain ACTION_VIEW intent is started instead. Any
     * address beginning with http, https included, is used unchanged.
     */
    fun openCustomTab(activity: Activity, url: String) {
        if (url.startsWith(HTTP_PREFIX)) {
            val uri: Uri = Uri.parse(url)
            val customTabsIntent = CustomTabsIntent.Builder()
                .setToolbarColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))
                .build()
            try {
                customTabsIntent.intent.setPackage("com.android.chrome")
                customTabsIntent.launchUrl(activity, uri)
            } catch (e: Exception) {
                activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
            }
        } else {
            // A URL without a scheme gets https in front, so "example.com/a" becomes
            // "https://example.com/a".
            val httpsUri: Uri = Uri.parse("https://$url")
            val customTabsIntent = CustomTabsIntent.Builder()
                .setToolbarColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))
                .build()
            try {
                customTabsIntent.intent.setPackage("com.android.chrome")
                customTabsIntent.launchUrl(activity, httpsUri)
            } catch (e: Exception) {
                // In this branch a failing fallback is caught and ignored, so nothing opens and no
                // error reaches the caller.
                try {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, httpsUri))
                } catch (e: Exception) {
                }
            }
        }
    }
}
