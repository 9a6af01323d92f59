/*
 * Binds each chat message to one row layout. The message's sender sets the side of the row: the
 * doctor's on the right, the patient's on the left. Its type decides whether the text bubble or
 * the image view is shown.
 */
package com.vellalor.doctorplus.widget.tencentim.modules.chat.layout.message

import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.extend.loadImageExtend
import com.vellalor.doctorplus.widget.tencentim.modules.message.MessageInfo

/**
 * The rows of the chat: the doctor's messages on the right, the patient's on the left; a text
 * message shows its text, an image message its picture.
 */
class MessageListAdapter(dataList: MutableList<MessageInfo>?) :
    BaseQuickAdapter<MessageInfo, BaseViewHolder>(R.layout.item_chat_message, dataList) {

    override fun convert(helper: BaseViewHolder, item: MessageInfo?) {
        if (item == null) return
        helper.getView<LinearLayout>(R.id.chat_msg_content).gravity =
            if (item.isSelf) Gravity.END else Gravity.START
        val isImage = item.msgType == MessageInfo.MSG_TYPE_IMAGE
        // The flag of setGone is the visible state, so the text shows only for non-image messages
        // and the image only for images.
        helper.setGone(R.id.chat_msg_text, !isImage)
        helper.setGone(R.id.chat_msg_image, isImage)
        if (isImage) {
            // For an image, content holds the path or address that is loaded.
            helper.getView<ImageView>(R.id.chat_msg_image).loadImageExtend(mContext, item.content)
        } else {
            helper.setText(R.id.chat_msg_text, item.content)
            // Only text gets a bubble background, chosen by sender.
            helper.setBackgroundRes(R.id.chat_msg_text, if (item.isSelf) R.drawable.chat_bg_msg_self else R.drawable.chat_bg_msg_other)
        }
    }
}
