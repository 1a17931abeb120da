/*
 * Runs a bottom-sheet pick list. The options come in as a map from id to display name. They are
 * filtered by the current search text into list rows, and a tapped row is returned to the caller
 * as its id and name. initialize reads the arguments bundle and renders the navigation bar and the
 * list. Search actions, text changes and collapsing the sheet update searchString and fromIdx,
 * switch segments and ask the UI handler to refresh. getZPlatformListData keeps the previous and
 * latest rows in oldListData and currentListData so the diff callbacks can compare them. Sheet
 * state callbacks record where the user last dragged the sheet, and onExpanded uses that.
 */
package com.zoho.desk.asap.common.databinders

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import androidx.core.os.bundleOf
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.zoho.desk.asap.common.R
import com.zoho.desk.asap.common.ZDPortalConfiguration
import com.zoho.desk.asap.common.utils.ZDPCommonConstants
import com.zoho.desk.asap.common.utils.ZDPCommonUtil
import com.zoho.desk.platform.binder.core.ZPlatformDiffUtil
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnBottomSheetUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

open class ZDPBottomSheetPickListBinder(var context: Context): ZPlatformBottomSheetBinder() {

    /**
     * Maps option id to display name and is replaced by the "pickListData" argument in initialize.
     * Because it is a HashMap, rows follow hash order, not insertion order.
     */
    var allowedValues = HashMap<String, String>()
    /**
     * String resource for the no-data header, formatted with searchString in bindDataError.
     * getZPlatformListData switches it to the no-matching-results message when a search finds
     * nothing.
     */
    var noDataErrorRes = R.string.DeskPortal_Nodatamsg_general
    var noDataErrorDesc =
        getDeskCommonUtil().getString(context, R.string.DeskPortal_Nodatamsg_general)
    var screenTitle = ""
    var serverErrorHeaderRes = R.string.DeskPortal_Errormsg_server_error_general
    var serverErrorDescRes =
        getDeskCommonUtil().getString(context, R.string.DeskPortal_errormsg_server_error_desc)
    var noDataErrorImg = R.drawable.zdp_ic_no_data
    var noDataErrorImgDark = R.drawable.zdp_ic_no_data_night
    var isSearchEnabled = false
    var searchString: String? = null
    /**
     * Set in initialize to true only when there are more than five options. It hides the search
     * icons otherwise.
     */
    var needSearch = false
    var needDoneBtn = false
    var currentSelectedId: String? = null

    /**
     * When true, collapsing the sheet closes the screen through the navigation handler instead of
     * clearing the search.
     */
    var needToCloseOnCollapse: Boolean = false

    /**
     * Reset to 1 whenever the search text changes or search mode ends.
     */
    var fromIdx: Int = 1

    /**
     * Rows from the latest successful load. getZPlatformListData moves them into oldListData
     * before the next load so the diff can compare the two.
     */
    var currentListData = ArrayList<ZPlatformContentPatternData>()
    var oldListData = ArrayList<ZPlatformContentPatternData>()

    /**
     * Changed only by a drag that ends in the expanded or collapsed state. Sheet moves without a
     * drag leave it unchanged.
     */
    private var currentBottomSheetState = BottomSheetBehavior.STATE_COLLAPSED
    private var isSheetDragged = false

    override fun bindDataError(
        uiStateType: ZPlatformUIProtoConstants.ZPUIStateType,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        val utilObj = ZDPCommonUtil.getInstance(context)
        // Both the header and the image depend on state that getZPlatformListData may have
        // switched. After a search with no match, the header becomes the no-matching-results
        // string formatted with searchString, and the image becomes the search-error drawable for
        // the current theme.
        return utilObj.bindErrorData(
            uiStateType,
            items,
            serverErrorHeaderRes = serverErrorHeaderRes,
            serverErrorDescRes = serverErrorDescRes,
            noDataHeaderRes = getDeskCommonUtil().getString(context, noDataErrorRes, searchString),
            noDataDesc = noDataErrorDesc,
            noDataImgRes = if (getDeskCommonUtil().isDarkTheme) { noDataErrorImgDark } else { noDataErrorImg },
        )
    }

    override fun bindListItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        // Rows built by getZPlatformListData carry the option name as data. Any non-String data
        // leaves the label null.
        val itemValue: String? = data.data as? String
        items.forEach { item ->
            when (item.key) {
                "zpItemLabel" -> {
                    item.setData(itemValue)
                }

                "zpTickIcon" -> {
                    item.setImageData(
                        localImage = getDeskCommonUtil().getDrawable(
                            context,
                            R.drawable.zdp_ic_select
                        )
                    )
                }
            }
        }

        return items
    }

    override fun bindSearch(items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        items.forEach { item ->
            when (item.key) {
                "zpback" -> {
                    item.setImageData(
                        localImage = getDeskCommonUtil().getDrawable(context, R.drawable.zdp_ic_arrow_back)
                    )
                }

                "zpclearicon" -> {
                    item.setImageData(
                        localImage = getDeskCommonUtil().getDrawable(context, R.drawable.zdp_ic_close)
                    )
                }

                "zpdone" -> {
                    item.setData(getDeskCommonUtil().getString(context, R.string.DeskPortal_Options_done))
                    // The done button stays hidden unless needDoneBtn has been set to true.
                    item.hide = !needDoneBtn
                }

                "zpsearcheditfield" -> {
                    item.setData(searchString)
                }

                "zpScreenCollapsedStateTitle" -> {
                    item.setData(screenTitle)
                }

                "zpCollapsedStateSearchIcon" -> {
                    item.setImageData(
                        localImage = getDeskCommonUtil().getDrawable(context, R.drawable.zdp_ic_action_search)
                    )
                }
            }
        }

        return items

    }

    override fun bindTopNavigation(items: ArrayList<ZPlatformViewData>):  ArrayList<ZPlatformViewData> {
        items.forEach { item ->
            when (item.key) {
                "zpback" -> {
                    item.setImageData(
                        localImage = getDeskCommonUtil().getDrawable(context, R.drawable.zdp_ic_arrow_back)
                    )
                }

                "zpscreentitle" -> {
                    item.setData(screenTitle)
                }

                "zpsearchicon" -> {
                    item.setImageData(
                        localImage = getDeskCommonUtil().getDrawable(context, R.drawable.zdp_ic_action_search)
                    )
                    // With five or fewer options the search icon is hidden, so "zpsearch" can only
                    // be triggered on longer lists.
                    item.hide =
                        !needSearch
                }

                "zpdone" -> {
                    item.setData(getDeskCommonUtil().getString(context, R.string.DeskPortal_Options_done))
                    item.hide = !needDoneBtn
                }

                "zpScreenCollapsedStateTitle" -> {
                    item.setData(screenTitle)
                }

                "zpCollapsedStateSearchIcon" -> {
                    item.setImageData(
                        localImage = getDeskCommonUtil().getDrawable(context, R.drawable.zdp_ic_action_search)
                    )
                    item.hide =
                        !needSearch
                }

                "zpCollapsedStateDone" -> {
                    item.setData(getDeskCommonUtil().getString(context, R.string.DeskPortal_Options_done))
                    item.hide = !needDoneBtn
                }
            }
        }

        return items
    }

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        when (actionKey) {
            "zpsearch" -> {
                isSearchEnabled = true
                uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.search)
            }

            "backPress" -> {
                // In search mode, back leaves search and reloads the full list instead of closing
                // the sheet. Outside search mode it navigates back.
                if (isSearchEnabled) {
                    isSearchEnabled = false
                    fromIdx = 1
                    searchString = ""
                    uiHandler?.refresh()
                    uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
                } else {
                    navHandler?.onBackPressed()
                }
            }

            "onItemClick", "selectLookupItem" -> {
                // Precondition: data must be a ZPlatformContentPatternData whose data is a String.
                // Otherwise these casts throw.
                data as ZPlatformContentPatternData
                val selectedOptionName: String = data.data as String

                // Returns the tapped row to the caller under reqKey. The id goes under
                // BUNDLE_KEY_SELECTED_ID and the name under BUNDLE_KEY_SELECTED_VAL.
                navHandler?.setResultAndFinish(reqKey, bundleOf(
                    ZDPCommonConstants.BUNDLE_KEY_SELECTED_ID to data.uniqueId,
                    ZDPCommonConstants.BUNDLE_KEY_SELECTED_VAL to selectedOptionName
                ))
            }

            "clearSearch" -> {
                fromIdx = 1
                // With no search text, clearing leaves search mode and shows the top bar again.
                // With text, it stays in the search segment and refreshes. Both paths then blank
                // searchString.
                if (searchString.isNullOrEmpty()) {
                    uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
                    isSearchEnabled = false

                } else {
                    uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.search)
                    uiHandler?.refresh()
                }
                searchString = ""
            }

            "onLanguageItemClick" -> {
                // A null data or uniqueId ends the action without changing the language or
                // navigating.
                val code = data?.uniqueId ?: return
                ZDPortalConfiguration.setLanguage(code)
                navHandler?.onBackPressed()
            }
        }
    }

    override fun getDiffUtil(): ZPlatformDiffUtil {
        return object : ZPlatformDiffUtil() {
            override fun isItemSame(p0: Int, p1: Int): Boolean {
                // With no previous rows, nothing counts as the same item, so every row is treated
                // as new.
                if (oldListData.isEmpty()) {
                    return false
                }
                return oldListData[p0].uniqueId == currentListData[p1].uniqueId
            }

            override fun isContentSame(p0: Int, p1: Int): Boolean {
                // Two rows have the same content only when both the option name and the pattern
                // key match. The pattern key changes to or from "selectedCell" when the selection
                // moves.
                return ((oldListData[p0].data as? String) == (currentListData[p1].data as? String)
                        && oldListData[p0].patternKey == currentListData[p1].patternKey)
            }
        }
    }

    override fun getZPlatformListData(
        onSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        isLoadMore: Boolean
    ) {
        val filteredItems = ArrayList<ZPlatformContentPatternData>()

        // Each option whose name contains searchString, ignoring case, becomes a row. For example,
        // a search for "ca" keeps "Cancelled" and drops "Open". With an empty or null search,
        // every option is kept. The row for currentSelectedId gets the "selectedCell" pattern key.
        allowedValues.keys.forEach { optionId ->
            val optionName = allowedValues[optionId]
            if (!searchString.isNullOrEmpty()) {
                if (optionName?.contains(searchString!!, true) == true) {
                    filteredItems += ZPlatformContentPatternData(
                        optionId,
                        optionName,  if (isSelected(optionId)) "selectedCell" else null
                    )
                }
            } else  {
                filteredItems += ZPlatformContentPatternData(
                    optionId,
                    optionName, if (isSelected(optionId)) "selectedCell" else null
                )
            }
        }
        // No row matched a non-empty search. The error visuals switch to the search variants, both
        // row lists and the displayed data are cleared, and the noData state is reported instead
        // of an empty list.
        if (filteredItems.isEmpty() && !searchString.isNullOrEmpty()) {
            noDataErrorImg = R.drawable.zdp_ic_error_search
            noDataErrorImgDark = R.drawable.zdp_ic_error_search_night
            noDataErrorRes = R.string.DeskPortal_errormsg_no_matching_results
            noDataErrorDesc = ""
            uiHandler?.clearData()
            oldListData.clear()
            currentListData.clear()
            onFail(ZPlatformUIProtoConstants.ZPUIStateType.noData)
            return
        }

        // The previous rows move to oldListData before onSuccess runs, and the new rows are stored
        // only afterwards. The diff callbacks compare these two lists.
        oldListData.clear()
        oldListData.addAll(currentListData)
        currentListData.clear()
        onSuccess(filteredItems)
        currentListData.addAll(filteredItems)
    }

    override fun initialize(
        arguments: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        bottomSheetUIHandler: ZPlatformOnBottomSheetUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(arguments, onSuccess, onFail, bottomSheetUIHandler, navigationHandler)

        noDataErrorDesc = getDeskCommonUtil().getString(context, R.string.DeskPortal_Nodatamsg_general)
        getDeskCommonUtil().getString(context, R.string.DeskPortal_errormsg_server_error_desc)

        // Each argument is optional. A missing key keeps the field's existing value.
        arguments?.getString("screenTitle")?.let {
            screenTitle = it
        }

        arguments?.getSerializable("pickListData")?.let {
            allowedValues = it as HashMap<String, String>
            // Example: six options set needSearch to true. Five set it to false.
            needSearch = allowedValues.size > 5
        }

        arguments?.getString(ZDPCommonConstants.BUNDLE_KEY_SELECTED_ID)?.let {
            currentSelectedId = it
        }

        // Renders the top bar first and then the list segment. getZPlatformListData supplies the
        // list rows.
        bottomSheetUIHandler.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
        bottomSheetUIHandler.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.listItem)
    }

    override fun onTextChange(recordId: String, fieldName: String, changedText: String?) {
        super.onTextChange(recordId, fieldName, changedText)
        // Ignores empty or null text while no search is active, so no needless refresh happens.
        if (TextUtils.isEmpty(searchString) && (changedText?.isEmpty() == true || changedText == null)) {
            return
        }
        // A null changedText with an active search leaves the search unchanged. Any other text
        // resets fromIdx, stores the text and reloads the filtered rows.
        changedText?.let {
            fromIdx = 1
            searchString = changedText
            uiHandler?.refresh()
        }
    }

    override fun onStateChanged(state: Int) {
        super.onStateChanged(state)

        // Records the new state only when a drag preceded it, then clears the drag flag. One drag
        // therefore updates currentBottomSheetState once.
        fun updateEveryState() {
            if (isSheetDragged) {
                currentBottomSheetState = state
                isSheetDragged = false
            }
        }

        when (state) {
            BottomSheetBehavior.STATE_DRAGGING -> {
                isSheetDragged = true
            }

            BottomSheetBehavior.STATE_EXPANDED -> {
                updateEveryState()
            }

            BottomSheetBehavior.STATE_COLLAPSED -> {
                updateEveryState()
                // When needToCloseOnCollapse is set, collapsing closes the screen and skips the
                // search reset.
                if (needToCloseOnCollapse) {
                    navHandler?.onBackPressed()
                    return
                }
                //Deactivating Search
                searchString?.let { itemSearchString ->
                    if (itemSearchString.isNotEmpty()) {
                        // Collapsing with a non-empty search leaves search mode and reloads the
                        // unfiltered list. searchString becomes null, so the next load keeps every
                        // option.
                        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
                        isSearchEnabled = false
                        fromIdx = 1
                        searchString = null
                        uiHandler?.refresh()
                    }
                }
            }
        }
    }

    /**
     * Open so subclasses can change which option is marked with the "selectedCell" pattern key. By
     * default it is the option whose id equals currentSelectedId.
     */
    open fun isSelected(key: String): Boolean {
        return key == currentSelectedId
    }

    override fun onExpanded() {
        super.onExpanded()

        //Treat the sheet as expanded in landscape or when it was last dragged to the expanded state
        val orientation: Int = context.resources.configuration.orientation
        // The result is true in landscape. In portrait it is true only if the last drag ended in
        // the expanded state.
        uiHandler?.setExpanded(
            orientation == Configuration.ORIENTATION_LANDSCAPE ||
                    currentBottomSheetState == BottomSheetBehavior.STATE_EXPANDED
        )
    }
}
