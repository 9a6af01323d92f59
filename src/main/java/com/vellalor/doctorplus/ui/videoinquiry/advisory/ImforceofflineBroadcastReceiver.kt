/*
 * Passes the force-offline broadcast on to the screen that registered this receiver, through its
 * single callback.
 */
package com.vellalor.doctorplus.ui.videoinquiry.advisory

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * ImforceofflineBroadcastReceiver
 * 视频问诊中账号被挤下线的广播（HomeActivity 在 IM 强制下线时发出）
 */
class ImforceofflineBroadcastReceiver(private val receiver: ImForceOfflineReceiver) : BroadcastReceiver() {

    /**
     * A null intent or any other action matches no branch, so the screen is not called.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        when (intent?.action) {
            "android.intent.action.dsldoctor.ACTION_IM_FORCE_OFFLINE" -> {
                receiver.onForceOffline()
            }
        }
    }

    interface ImForceOfflineReceiver {
        /**
         * 账号已在其他地方登录
         */
        fun onForceOffline()
    }
}
