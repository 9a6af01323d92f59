/*
 * Routes three custom broadcast actions to the matching callbacks of a RefreshInquiryCountReceiver
 * passed in at construction. Actions not listed and null intents are ignored.
 */
package com.vellalor.doctorplus.ui.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class RefreshInquiryCountBroadcastReceiver(receiver: RefreshInquiryCountReceiver): BroadcastReceiver() {
    private val mReceiver = receiver
    /**
     * Matching is by exact action string, so a sender must use these same strings for a callback
     * to run.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent != null) {
            when(intent.action) {
                "android.intent.action.dsldoctor.ACTION_REFRESH_INQUIRY_COUNT" -> {
                    mReceiver.onRefreshInquiryCount()
                }
                "android.intent.action.dsldoctor.ACTION_REFRESH_ONLINE" -> {
                    mReceiver.onRefreshOnline()
                }

                "android.intent.action.dsldoctor.ACTION_CANCEL_WINDOW" -> {
                    mReceiver.onCancelWindow()
                }
            }
        }
    }

    /**
     * Callbacks are called from onReceive, so they run on the thread the broadcast is delivered
     * on.
     */
    interface RefreshInquiryCountReceiver {
        fun onRefreshInquiryCount()
        fun onRefreshOnline()
        fun onCancelWindow()
    }
}
