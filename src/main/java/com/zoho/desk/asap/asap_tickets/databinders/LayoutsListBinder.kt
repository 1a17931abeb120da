/*
 * Shows the list of ticket layouts for a department and passes the chosen one to the ticket
 * property editor screen. initialize reads the department arguments and renders the segments.
 * getZPlatformListData fetches layouts only while its cache, totalList, is empty, and otherwise
 * serves the cache or search matches from it. A single returned layout is picked automatically and
 * the list is skipped. doPerform records the tapped layout before getBundle packs department and
 * layout fields, so selectedLayout must be set before any bundle is built.
 */
package com.zoho.desk.asap.asap_tickets.databinders

import android.content.Context
import android.os.Bundle
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.Layout
import com.zoho.desk.asap.asap_tickets.R
import com.zoho.desk.asap.asap_tickets.repositorys.ApiRepository
import com.zoho.desk.asap.asap_tickets.utils.ApiRepositoryProvider
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

class LayoutsListBinder(con : Context) : BaseListBinder(con) {
    var con = con
    /**
     * Stays "-1" unless the arguments carry a departmentId. It is sent to getLayouts and passed on
     * in every bundle.
     */
    private var departmentId = "-1"
    private var isDeptFinished = false
    private var selectedLayout: Layout? = null
    private var apiRepository: ApiRepository = ApiRepositoryProvider.getInstance().getAPIRepoInstance(c)
    private var departmentName : String? = null

    override fun getZPlatformListData(
        onListSuccess: ((ArrayList<ZPlatformContentPatternData>) -> Unit),
        onFail: ((ZPlatformUIProtoConstants.ZPUIStateType) -> Unit),
        search: String?,
        isLoadMore: Boolean,
    ) {
        // oldListData is emptied on every call and then refilled with the list shown before this
        // call, just before currentListData is replaced.
        oldListData.clear()
        // With layouts cached and no search text, the whole cache is shown again without a network
        // call.
        if (totalList.isNotEmpty() && searchString.isNullOrBlank()) {
            oldListData.addAll(currentListData)
            currentListData.clear()
            currentListData.addAll(totalList)
            onListSuccess.invoke(totalList)
            return
        } else if (searchString.isNullOrBlank().not()) {
            // The search-specific empty-state visuals are set before filtering, so a search with
            // no matches shows them.
            noDataErrorImg = com.zoho.desk.asap.common.R.drawable.zdp_ic_error_search
            noDataErrorImgDark = com.zoho.desk.asap.common.R.drawable.zdp_ic_error_search_night
            noDataErrorHeaderRes = com.zoho.desk.asap.common.R.string.DeskPortal_errormsg_no_matching_results
            noDataErrorDescRes = ""

            // Matching ignores case on either the name or the description, so "bill" matches a
            // layout named "Billing". Items whose data is not a Layout drop out.
            val list = totalList.filter {
                val layout = (it as ZPlatformContentPatternData).data as? Layout
                (layout?.layoutName?.contains(searchString!!, true) == true) || (layout?.layoutDesc?.contains(searchString!!, true) == true)
            }

            if (list.isNotEmpty()) {
                oldListData.addAll(currentListData)
                currentListData.clear()
                currentListData.addAll(list)
                onListSuccess.invoke(ArrayList(list))
            } else {
                // An empty match reports code 104 through the fail callback instead of an empty
                // list.
                invokeOnFail(onFail, ZDPortalException(104, "No data"), false)
            }
            return
        }
        // Reached only when the search text is blank and nothing is cached yet.
        apiRepository.getLayouts(departmentId, onSuccess = {
            val list = arrayListOf<ZPlatformContentPatternData>()
            it.forEach { layout ->
                list.add(ZPlatformContentPatternData(layout.id, layout))
            }
            totalList.clear()
            totalList.addAll(list)
            if (list.count() == 1) {
                // Only one layout: pick it and go straight on to the ticket form.
                navHandler?.setResult("layoutPassOnRes", Bundle().also { it.putBoolean("layoutPassOnRes", true) })
                // With exactly one result this is the only layout. It is set before getBundle so
                // the bundle carries its name and id.
                selectedLayout = it[0]
                // isLayoutFinished tells the next screen that this step was skipped.
                // finishCurrentScreen removes the list from the back stack.
                val data = getBundle("onListItemClick")
                data.putBoolean("isLayoutFinished", true)
                navHandler?.startNavigation(
                    ZPlatformNavigationData.invoke().passOn().passData(data).add().finishCurrentScreen()
                        .setNavigationKey("ticketPropertyEditorScreen").build()
                )
            } else {
                // Runs on the first load only: search is offered for more than five layouts, so 6
                // shows search and 5 does not. The top bar is re-rendered to reflect that.
                if (!isDataLoaded) {
                    searchAllowed = list.size > 5
                    isDataLoaded = true
                    uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
                }
                oldListData.addAll(currentListData)
                currentListData.clear()
                currentListData.addAll(list)
                onListSuccess.invoke(list)
            }
        }, onFail = {
            checkDataAndInvokeOnFail(onFail, it)
        })
    }

    override fun bindListItem(data: ZPlatformContentPatternData, items: java.util.ArrayList<ZPlatformViewData>): java.util.ArrayList<ZPlatformViewData> {
        val layout = data.data as? Layout
        items.forEach {
            when (it.key) {
                "zptitle" -> {
                    it.setData(layout?.layoutName)
                }
                "zpcontent" -> {
                    // The description is used only when it is non-blank, otherwise the name. The
                    // row is hidden when both are blank.
                    val content = if (layout?.layoutDesc != null && (layout.layoutDesc.isNullOrBlank() == false)) {
                        layout.layoutDesc
                    } else {
                        layout?.layoutName
                    }
                    it.setData(content)
                    it.hide = content.isNullOrBlank()
                }
                "zplogoimage" -> {
                    // The placeholder text comes from the layout name and is given together with
                    // the photo URL.
                    it.setImageData(deskCommonUtil.getPlaceHolderText(layout?.layoutName), url = layout?.photoURL)
                }
                "arrowIcon" -> {
                    it.setImageData(drawable = deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_arrow_right))
                }
            }
        }
        return items
    }

    override fun doPerform(
        actionKey: String,
        data: ZPlatformPatternData?
    ) {
        super.doPerform(actionKey, data)
        // Overwritten on every action, and null when the data is not a Layout item.
        selectedLayout = (data as? ZPlatformContentPatternData)?.data as? Layout
        when(actionKey) {
            "onListItemClick" -> {
                // Unlike the single-layout path, the list screen stays on the back stack, so the
                // user can return and pick again.
                navHandler?.startNavigation(
                    ZPlatformNavigationData.invoke().add().setNavigationKey("ticketPropertyEditorScreen")
                        .passData(getBundle(actionKey)).build()
                )
            }
        }
    }

    override fun getBundle(actionKey: String): Bundle {
        val bundle = super.getBundle(actionKey)
        bundle.putString("departmentId", departmentId)
        bundle.putBoolean("isDeptFinished", isDeptFinished)
        // Department name, layout name and id are added only once a layout is selected. Department
        // id and the isDeptFinished flag are always added.
        selectedLayout?.let {
            bundle.putString("departmentName", departmentName)
            bundle.putString("layoutName", it.layoutName)
            bundle.putString("layoutId", it.id)
        }
        return bundle
    }

    override fun initialize(
        arguments: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        listUIHandler: ZPlatformOnListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(arguments, onSuccess, onFail, listUIHandler, navigationHandler)
        // A missing departmentId keeps the "-1" default.
        arguments?.getString("departmentId")?.let {
            departmentId = it
        }
        // getBoolean falls back to false when the key is missing. The current value is kept only
        // when there are no arguments.
        isDeptFinished = arguments?.getBoolean("isDeptFinished", false) ?: isDeptFinished
        departmentName = arguments?.getString("departmentName", "")
        onSuccess.invoke()
        screenTitle = deskCommonUtil.getString(context, R.string.DeskPortal_Dashboard_addticket_title)
        chooseTitle = deskCommonUtil.getString(context, R.string.DeskPortal_Ticket_Label_choose_layout)
        // Results for both keys arrive in onResultData.
        navHandler?.subscribeForResult("resumeFromBackStackLayout")
        navHandler?.subscribeForResult("addTicketResLayout")
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.listItem)
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.bottomNavigationBar)
    }

    override fun onResultData(requestKey: String, data: Bundle?) {
        super.onResultData(requestKey, data)
        when(requestKey) {
            "addTicketResLayout" -> {
                if (data != null) {
                    // Any non-null result marks the form to be closed.
                    needToCloseForm = true
                }
            }
            "resumeFromBackStackLayout" -> {
                if (data?.getBoolean("resumeFromBackStack") == true) {
                    // Only a true resumeFromBackStack flag triggers the resume.
                    resumeFromBackStack()
                }
            }
        }
    }

    override fun retryAction() {
        super.retryAction()
        // The UI is refreshed after the base retry so the list is requested again.
        uiHandler?.refresh()
    }
}
