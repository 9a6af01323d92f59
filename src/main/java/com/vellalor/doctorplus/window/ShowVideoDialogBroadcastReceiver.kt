/*
 * Maps three custom broadcast actions to the matching method of the ShowVideoDialogReceiver passed
 * to the constructor, and ignores any other or null action. WindowShowService sends the
 * show-video-dialog action when its overlay is tapped in the awaiting state.
 */
package com.vellalor.doctorplus.window

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * ShowVideoDialogReceiver
 * 首页视频悬浮窗口广播
 */
class ShowVideoDialogBroadcastReceiver(private val receiver: ShowVideoDialogReceiver): BroadcastReceiver() {

    /**
     * The context is unused; dispatch depends only on an exact match of the action string.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        when(intent?.action) {
            "android.intent.action.dsldoctor.ACTION_SHOW_VIDEO_DIALOG" -> {
                receiver.onShowVideoDialog()
            }
            "android.intent.action.dsldoctor.ACTION_REFRESH_INQUIRY_COUNT" -> {
                //检查诊单
                receiver.onCheckDialogOrder()
            }
            "android.intent.action.dsldoctor.ACTION_CANCEL_WINDOW" -> {
                //关闭悬浮窗口
                receiver.onCancelDialog()
            }
        }
    }

    interface ShowVideoDialogReceiver {
        /**
         * 显示视频弹窗
         */
        fun onShowVideoDialog()

        /**
         * 检查诊单信息
         */
        fun onCheckDialogOrder()

        /**
         * 关闭弹窗
         */
        fun onCancelDialog()

    }
}
