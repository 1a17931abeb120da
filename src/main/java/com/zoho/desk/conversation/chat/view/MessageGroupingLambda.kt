/*
 * Marks where sender groups begin and end in a chat list by comparing a message with the one after
 * it and setting first-in-group and last-in-group flags. A null model means nextModel starts the
 * list, and a null nextModel means model ends it.
 */
package com.zoho.desk.conversation.chat.view

import com.zoho.desk.conversation.chat.MessageModel

internal val group: (model: MessageModel?, nextModel: MessageModel?) -> Unit = { model, nextModel ->
    if(model != null || nextModel != null) {
        when {
            nextModel != null -> {
                when (model) {
                    null -> {
                        nextModel.setFirstInGroup(true)
                    }

                    else -> {
                        // Same sender (and, without a photo, same direction) keeps consecutive messages in one group
                        val oldKey = "${model.getMessage().actor?.id}_${model.getMessage().actor?.name}${if (model.getMessage().actor?.photoUrl?.length == 0) model.getMessage().chat.direction else ""}"

                        val newKey = "${nextModel.getMessage().actor?.id}_${nextModel.getMessage().actor?.name}${if (nextModel.getMessage().actor?.photoUrl?.length == 0) nextModel.getMessage().chat.direction else ""}"

                        if(model.getMessage().chat.type == "EXTERNAL_INFO" || model.getMessage().chat.type == "INFO"){
                            nextModel.setFirstInGroup(true)
                        } else if(nextModel.getMessage().chat.type != "EXTERNAL_INFO"){
                            model.setLastInGroup(oldKey != newKey)
                            nextModel.setFirstInGroup(oldKey != newKey)
                        } else {
                            model.setLastInGroup(true)
                        }
                    }
                }
            }
            model != null -> {
                model.setLastInGroup(true)
            }
        }

    }
}
