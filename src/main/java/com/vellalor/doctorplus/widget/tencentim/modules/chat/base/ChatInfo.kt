package com.vellalor.doctorplus.widget.tencentim.modules.chat.base

import com.tencent.imsdk.TIMConversationType

/**
 * The conversation a ChatLayout shows: its [type] and the peer's IM identifier [id] (the
 * patient's imUserId for a one-to-one chat).
 */
class ChatInfo {
    var type: TIMConversationType = TIMConversationType.C2C
    /**
     * Empty until set. The conversation is looked up by it when a ChatLayout gets this ChatInfo.
     */
    var id: String = ""
}
