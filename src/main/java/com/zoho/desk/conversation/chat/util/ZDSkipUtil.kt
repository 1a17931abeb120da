/*
 * Reads a skip flag from the first entry of a message's meta JSON array and uses it to bind a skip
 * button: its label, visibility, selected state, colours and click handling. skipButton calls
 * isSkipped on the model, which passes the call to the Message extension. A click that passes the
 * check reports the skip through onSkipped to the actions listener.
 */
package com.zoho.desk.conversation.chat.util

import android.view.View
import android.widget.Button
import com.zoho.desk.conversation.chat.MessageModel
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.pojo.Layout
import com.zoho.desk.conversation.pojo.Message
import com.zoho.desk.conversation.util.ZDColorUtil
import com.zoho.gc.gc_base.ZDThemeUtil
import org.json.JSONArray
import org.json.JSONObject

class ZDSkipUtil {
    companion object {

        fun MessageModel.isSkipped(): Boolean {
            return getMessage().isSkipped()
        }

        /**
         * Only the first meta entry is read, and only when its name is GC_SKIPPED. Its value
         * counts as true only when its text is "true" in any letter case, so a JSON boolean true
         * and the string "TRUE" both mark the message skipped.
         */
        fun Message.isSkipped(): Boolean {
            if (chat.meta.isEmpty()) {
                return false
            }
            var finalValue = false
            // The array is parsed outside the try, so a meta string that is not a JSON array
            // throws out of this method.
            with(JSONArray(chat.meta)){
                try {
                    val metaObject: JSONObject = this.getJSONObject(0)
                    if (metaObject.get("name").toString() == "GC_SKIPPED") {
                        finalValue = metaObject.get("value").toString().toBoolean()
                    }
                }catch (e : Exception){
                    // a missing or malformed first entry counts as not skipped
                }
            }
            return finalValue
        }

        fun onSkipped(actionListener: ZDChatActionsInterface, messageModel: MessageModel){
            actionListener.onMessageSkipped(messageModel.getMessage().chat.sessionId,messageModel.getMessage().chat.messageId, "onMessageSkipped")
        }

        fun skipButton(skipView : Button, messageModel: MessageModel, layoutDetail: Layout, actionListener: ZDChatActionsInterface){
            val itemJson = JSONObject(layoutDetail.content)
            val isSkipped = messageModel.isSkipped()

            // The layout content JSON holds both labels: "value" is shown once the message is
            // skipped, and "text" is shown before that.
            skipView.text = itemJson.getString(if (isSkipped) "value" else "text")

            skipView.visibility = if(isSkipped || messageModel.isActionable()) View.VISIBLE else View.GONE

            skipView.isSelected = isSkipped

            ZDColorUtil.createMessageSkipBgSelector(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ON_PRIMARY), ZDThemeUtil.getColor(
                ZDThemeUtil.ZDColorEnum.COLOR_ACCENT), skipView)
            // isSkipped is captured when the button is bound, so the check uses the state from the
            // last bind. Turning clickability off means a second tap cannot report the same skip
            // again.
            skipView.setOnClickListener {
                if (messageModel.isActionable() && !isSkipped) {
                    skipView.isClickable = false
                    onSkipped(actionListener, messageModel)
                }
            }
        }

    }
}
