package com.vellalor.doctorplus.widget.tencentim.modules.message

import com.tencent.imsdk.TIMElemType
import com.tencent.imsdk.TIMImageElem
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMTextElem

/**
 * Builds the chat's messages: new text and image messages to send, and the MessageInfo of a
 * message sent or received.
 */
object MessageInfoUtil {

    /** A new text message of [message]. */
    @JvmStatic
    fun buildTextMessage(message: String): MessageInfo {
        val elem = TIMTextElem()
        elem.text = message
        val timMessage = TIMMessage()
        timMessage.addElement(elem)
        // A new message counts as the doctor's (isSelf true), and its msgTime stays 0 until the
        // send succeeds.
        return MessageInfo(timMessage, MessageInfo.MSG_TYPE_TEXT, message)
    }

    /** A new image message of the picture at the local [path]. */
    @JvmStatic
    fun buildImageMessage(path: String): MessageInfo {
        val elem = TIMImageElem()
        elem.path = path
        val timMessage = TIMMessage()
        timMessage.addElement(elem)
        // The local path is also the content, so the list shows the picture from the file before
        // it is sent.
        return MessageInfo(timMessage, MessageInfo.MSG_TYPE_IMAGE, path)
    }

    /**
     * The MessageInfo of a message sent or received, read from its first element; null if that is
     * neither text nor an image.
     */
    @JvmStatic
    fun timMessage2MessageInfo(timMessage: TIMMessage): MessageInfo? {
        // Only the first element is read. Any later elements of the message are ignored.
        val elem = timMessage.getElement(0) ?: return null
        val info = when (elem.type) {
            TIMElemType.Text -> MessageInfo(timMessage, MessageInfo.MSG_TYPE_TEXT, (elem as TIMTextElem).text)
            TIMElemType.Image -> MessageInfo(timMessage, MessageInfo.MSG_TYPE_IMAGE, (elem as TIMImageElem).path)
            else -> return null
        }
        // isSelf decides which side of the list the row appears on.
        info.isSelf = timMessage.isSelf
        info.msgTime = timMessage.timestamp()
        return info
    }
}
