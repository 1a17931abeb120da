/*
 * Fills a container with one padded, uppercase text label per left- or right-swipe action of a
 * segment; tapping a label passes that action to the callback.
 */
@file:JvmName("SwipeActionBinder")

package com.zoho.desk.platform.sdk.ui.classic.recyclerview

import android.view.ViewGroup
import android.widget.TextView
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPAction
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPSegment
import com.zoho.desk.platform.sdk.ui.util.DimensionUtils
import java.util.Locale

fun ViewGroup.bindSwipeActions(segmentData: ZPSegment, onClick: (ZPAction) -> Unit) {
    // Clearing first keeps rebinding from stacking labels, and it runs even when the actions list
    // is null.
    removeAllViews()
    val actions =
        segmentData.actionsList?.filter { it.uiActionType == ZPAction.ZPActionType.leftSwipe || it.uiActionType == ZPAction.ZPActionType.rightSwipe }
            ?: return

    // Eight density-independent pixels, converted to pixels for this screen.
    val padding = DimensionUtils.dpToPx(8f, context).toInt()

    for (action in actions) {
        val tv = TextView(context)
        tv.text = action.actionKey.uppercase(Locale.getDefault());

        tv.setPaddingRelative(padding, padding, padding, padding)
        tv.setOnClickListener { onClick(action) }

        addView(tv)
    }
}
