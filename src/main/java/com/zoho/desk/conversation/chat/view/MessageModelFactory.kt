/*
 * Picks the MessageModel subclass for a message from its chat direction and chat type, and for
 * some types from its type object or meta JSON. Incoming attachments split into audio, media and
 * file models, and outgoing ones into image and file models. Outgoing text and other types check
 * the first meta entry for special cases. Any direction other than "in" or "out" gives an outgoing
 * message model.
 */
package com.zoho.desk.conversation.chat.view

import com.zoho.desk.conversation.chat.MessageModel
import com.zoho.desk.conversation.pojo.Message
import org.json.JSONArray
import org.json.JSONObject

internal object MessageModelFactory {

    fun create(message: Message): MessageModel {
        return when {
            message.chat.direction == "in" -> {
                when (message.chat.type) {
                    "ATTACHMENT" -> {
                        // The MIME type is matched by substring, so "image/png" or "video/mp4"
                        // give a media model and "audio/mpeg" gives an audio model. getString
                        // throws if the type object has no type key.
                        val attachmentType  = JSONObject(message.chat.typeObject).getString("type")
                        when {
                            attachmentType.contains("audio/") -> MessageModel.AudioMessageModel(message)
                            attachmentType.contains("image/") || attachmentType.contains("video/") -> MessageModel.MediaAttachmentModel(message)
                            else -> MessageModel.FileAttachmentModel(message)
                        }
                    }
                    "INFO" -> { MessageModel.InfoMessageModel(message) }
                    else -> { MessageModel.InboundMessageModel(message) }
                }
            }
            message.chat.direction == "out" -> {
                when (message.chat.type) {
                    "INFO", "EXTERNAL_INFO" -> { MessageModel.InfoMessageModel(message) }
                    "ATTACHMENT" -> {
                        val attachmentType  = JSONObject(message.chat.typeObject).getString("type")
                        when {
                            // Outgoing attachments have no video branch, so "video/mp4" goes to
                            // the file model.
                            attachmentType.contains("image/") -> { MessageModel.OutgoingImageModel(message) }
                            else -> { MessageModel.OutgoingFileModel(message) }
                        }
                    }
                    "ACTION" -> {
                        MessageModel.ActionMessageModel(message)
                    }
                    "TEXT" -> {
                        val meta = message.chat.meta
                        if (meta.isNotEmpty()) {
                            val metaArray = JSONArray(meta)
                            val metaCount = metaArray.length()
                            if (metaCount > 0) {
                                val firstMeta = metaArray.getJSONObject(0)
                                // The KB article model needs exactly one meta entry, named
                                // DESK_KB_ARTICLE_TRANSLATION_ID. Any extra entry or any other
                                // name gives a plain text model, and so does an empty array.
                                return if (metaCount == 1 && firstMeta.has("name") && firstMeta.get("name") == "DESK_KB_ARTICLE_TRANSLATION_ID") {
                                    MessageModel.KbArticleMessageModel(message)
                                } else MessageModel.TextMessageModel(message)
                            }
                            return MessageModel.TextMessageModel(message)
                        } else {
                            return MessageModel.TextMessageModel(message)
                        }
                    }
                    else -> {
                        if (message.chat.meta.isNotEmpty()) {
                            // Only the first meta entry is read, and it must have both name and
                            // value keys or getString throws.
                            val metaObj = JSONArray(message.chat.meta).getJSONObject(0)
                            val key = metaObj.getString("name")
                            val value = metaObj.getString("value")
                            if (key == "BOT_REPLY_STATUS" && value == "NO_ANSWER") {
                                // The message's type object is overwritten in place with a fixed
                                // notice, so the status model and anything else holding this
                                // message see that text.
                                message.chat.typeObject = "{\"message\":\"Sorry! I don't have enough info to answer this query.\"}"
                                return MessageModel.StatusMessageModel(message)
                            }
                        }
                        return MessageModel.OutgoingMessageModel(message)
                    }
                }
            }
            else -> { MessageModel.OutgoingMessageModel(message) }
        }
    }
}
