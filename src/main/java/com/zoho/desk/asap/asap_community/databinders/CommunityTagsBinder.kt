/*
 * Binds a community tag editor: one editable text cell plus a chip for each committed tag, with
 * `tags`, `isErrorShowing` and the UI handlers inherited from `BaseDataBinder`. Text changes and
 * submits both go through `addTag`, which validates the text, reports errors through
 * `messageCallback(message, false)`, and on success appends a tag, clears the cell and inserts a
 * chip. Removing a chip through the "clearCcChip" action drops its tag from `tags`, and
 * `clearError` sends `("", true)` once a shown error is resolved.
 */
package com.zoho.desk.asap.asap_community.databinders

import android.content.Context
import android.os.Bundle
import com.zoho.desk.asap.api.response.CommunityTopicTag
import com.zoho.desk.asap.asap_community.R
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

class CommunityTagsBinder(context: Context, list: ArrayList<CommunityTopicTag>?, private var messageCallback: ((String,Boolean) -> Unit)?) : BaseDataBinder(context, list) {

    companion object {
        private const val DEFAULT_INDEX = 0
    }

    private var lastText: String? = ""
    private val editableCellData: ZPlatformContentPatternData = ZPlatformContentPatternData("editableCell", null, "editableCell")


    /**
     * Returns false only when an error message was sent. Checks run in order: empty input, allowed
     * characters, the five-tag cap, the 50-character length, the commit trigger, duplicates, then
     * the minimum length.
     */
    private fun addTag(tag: String?, hasFocusOut: Boolean): Boolean {

        // Drops one trailing comma before trimming, so "kotlin ," becomes "kotlin".
        val strippedTag = tag?.removeSurrounding("",",")?.trim()

        if (tag?.isEmpty() == true) {
            clearError()
            return true
        }

        // Allows only letters, digits and spaces, with an optional trailing comma: "ab-c" fails
        // here, while "ab," passes.
        if(!tag!!.matches("[a-zA-Z0-9 ]*,?".toRegex())){
            messageCallback?.invoke(deskCommonUtil.getString(context, R.string.DeskPortal_Community_Errormsg_tags_spl_characters),false)
            isErrorShowing = true
            return false
        }

        // Runs before the commit check, so typing toward a sixth tag already shows the maximum
        // error.
        if (tags?.size == 5) {
            messageCallback?.invoke(deskCommonUtil.getString(context, R.string.DeskPortal_Community_Errormsg_tags_reach_maximum),false)
            isErrorShowing = true
            return false
        }

        // The length is measured on the unstripped text, so a trailing comma counts toward the 50.
        if (tag.length > 50) {
            messageCallback?.invoke(deskCommonUtil.getString(context, R.string.DeskPortal_Community_Errormsg_tags_length_exceeds),false)
            isErrorShowing = true
            return false
        }

        // A tag is committed only by a trailing comma or by submitting the text
        if (!tag.endsWith(",") && !hasFocusOut) {
            clearError()
            return true
        }

        tags?.let {
            // Names are compared exactly, so "Kotlin" and "kotlin" count as different tags.
            if (it.any { eachTag -> eachTag.name == if(strippedTag?.endsWith(",") == true) strippedTag.removeSurrounding("",",") else strippedTag }) {
                messageCallback?.invoke(deskCommonUtil.getString(context, R.string.DeskPortal_Community_Errormsg_tags_duplicate),false)
                isErrorShowing = true
                return false
            }
        }

        // A committed tag needs at least two characters, so "a," is rejected as too short.
        if (strippedTag?.length!! > 1) {
            CommunityTopicTag().let {
                it.name = strippedTag
                // Reset so the empty text produced by clearing the cell matches `lastText` and is
                // skipped by `onTextChange`.
                lastText = ""
                tags?.add(it)

                viewData?.setData("")?.let { it1 -> uiHandler?.updateData(editableCellData, it1) }

                // After the add, the size is at least one, so the chip goes in the last position,
                // after the existing chips.
                val index = if(tags?.size!! > 0){tags?.size!!.minus(1)}else{
                    DEFAULT_INDEX
                }

                // Tag names are unique, so the chip's id stays unique after removals.
                uiHandler?.insertData(ZPlatformContentPatternData("tag_$strippedTag", it),index)
            }
        } else {
            messageCallback?.invoke(deskCommonUtil.getString(context, R.string.DeskPortal_Community_Errormsg_tags_length_short),false)
            isErrorShowing = true
            return false
        }

        clearError()
        return true
    }

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {

        super.doPerform(actionKey, data)

        if(actionKey == "clearCcChip"){
            // The chip's data is the `CommunityTopicTag` object itself, so that same object is
            // removed from `tags`.
            val contentPatternData = data as ZPlatformContentPatternData?
            contentPatternData?.let { it1 ->
                tags?.remove(it1.data as CommunityTopicTag)
                uiHandler?.removeData(it1)
            }
        }

    }
    override fun onTextChange(recordId: String, fieldName: String, text: String?) {

        // Ignores repeated notifications of the same text, so validation runs once for each
        // distinct value.
        if(text == lastText){
            return
        }

        super.onTextChange(recordId, fieldName, text)
        lastText = text
        addTag(text?.trim(), false)
    }

    private fun clearError(){
        if(isErrorShowing) {
            isErrorShowing = false
            messageCallback?.invoke("", true)
        }
    }
    /**
     * The list always holds only the editable cell, whatever the `type` or `loadMore` value.
     */
    override fun getZPlatformListData(onListSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit, onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit, type: String?, loadMore: Boolean) {
        deliverList(onListSuccess, editableCellData)
    }

    override fun onFocusChange(recordId: String, fieldName: String, hasFocus: Boolean) {
        super.onFocusChange(recordId, fieldName, hasFocus)
        // Only focus gained on the editable cell is reported as a "tagsViewHasFocus" result.
        if(recordId == "editableCell"){
            if(hasFocus){
                navHandler?.setResult("tagsViewHasFocus", Bundle().apply {
                    this.putBoolean("tagsViewHasFocus",true)
                })
            }
        }
    }

    override fun onTextSubmit(recordId: String, fieldName: String, text: String?) {
        super.onTextSubmit(recordId, fieldName, text)
        addTag(text?.trim(), true)
    }
}
