package com.vellalor.doctorplus.ui.videoinquiry

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Hears the app's broadcasts that the consultations changed ("...ACTION_REFRESH_INQUIRY_COUNT")
 * or that the floating video window closed ("...ACTION_CANCEL_WINDOW") and asks the screen that
 * registered it to refresh its waiting orders.
 */
class VideoRefreshInquiryBroadcastReceiver(private val receiver: VideoRefreshInquiryReceiver) : BroadcastReceiver() {

    /**
     * A null intent or any other action is ignored. Both actions lead to the same refresh, so the
     * screen never needs to tell them apart.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        when (intent?.action) {
            "android.intent.action.dsldoctor.ACTION_REFRESH_INQUIRY_COUNT",
            "android.intent.action.dsldoctor.ACTION_CANCEL_WINDOW" -> receiver.onRefreshWait()
        }
    }

    /**
     * Implemented by the registering screen.
     */
    interface VideoRefreshInquiryReceiver {
        fun onRefreshWait()
    }
}
