/*
 * Turns a message whose first meta entry is named REACTION with value "0" into a status model.
 * That model is built from a reaction message which ChatViewModel creates for the owner. Every
 * other message gives null, including null and a message with empty meta.
 */
package com.zoho.desk.conversation.chat.view

import com.zoho.desk.conversation.chat.MessageModel
import org.json.JSONArray

class ReactionModelFactory(val owner: ChatViewModel) {

    fun create(model: MessageModel?): MessageModel? {
        with(model) {
            if (this != null && this.getMessage().chat.meta.isNotEmpty()) {
                val metaObj = JSONArray(this.getMessage().chat.meta).getJSONObject(0)
                val key = metaObj.getString("name")
                val value = metaObj.getString("value")
                if (key == "REACTION" && value == "0") {
                    val message = ChatViewModel.createReactionMessage(owner, this.getMessage())
                    return MessageModel.StatusMessageModel(message)
                }
            }
        }
        return null
    }
}
