package com.vellalor.doctorplus.widget.tencentim.modules.chat

import com.tencent.imsdk.TIMMessageReceipt
import com.vellalor.doctorplus.util.DebugLog

/**
 * The one-to-one chat manager of the IM kit, one for the app. It hears the read receipts of the
 * IM user config and keeps, per patient, the time up to which the patient has read the doctor's
 * messages.
 */
class C2CChatManagerKit private constructor() {

    /** Peer identifier → seconds since the epoch up to which that peer has read. */
    private val peerReadTimes = mutableMapOf<String, Long>()

    /** Receipts from the IM SDK: each moves its peer's read time forward. */
    fun onReadReport(receipts: List<TIMMessageReceipt>?) {
        receipts?.forEach { receipt ->
            val peer = receipt.conversation?.peer ?: return@forEach
            DebugLog.i("onReadReport: $peer 已读至 ${receipt.timestamp}")
            // The read time only moves forward. A peer never seen counts as 0, and an older or
            // repeated receipt changes nothing.
            if (receipt.timestamp > (peerReadTimes[peer] ?: 0L)) {
                peerReadTimes[peer] = receipt.timestamp
            }
        }
    }

    companion object {
        private val instance = C2CChatManagerKit()

        @JvmStatic
        fun getInstance(): C2CChatManagerKit = instance
    }
}
