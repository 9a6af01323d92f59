package com.vellalor.doctorplus.widget.tencentim.modules.message

import com.tencent.imsdk.TIMMessage

/**
 * One message of the chat as the chat list shows it: the IM message it wraps, whether the doctor
 * sent it, its kind ([MSG_TYPE_TEXT] or [MSG_TYPE_IMAGE]), its text (or the
 * image's path) and when it was sent.
 */
class MessageInfo(
    val timMessage: TIMMessage,
    val msgType: Int,
    val content: String,
    var isSelf: Boolean = true,
    var msgTime: Long = 0L
) {
    companion object {
        const val MSG_TYPE_TEXT = 0
        /**
         * Only compared for equality here. Any other value is shown as text by MessageListAdapter.
         */
        const val MSG_TYPE_IMAGE = 32
    }
}
