/*
 * Turns push messages into in-app broadcasts and system notifications. Custom messages in
 * onMessage are parsed from their extra JSON into ImCustomBean and mapped to one of three
 * broadcast actions. Notification messages in onNotifyMessageArrived are parsed the same way from
 * notificationExtras. They are then re-posted through createNotification on a channel chosen by
 * type, with a ringtone for some types. createNotification is the shared path that creates the
 * channel and PendingIntent and posts under the push's own notification id.
 */
package com.vellalor.doctorplus.jpush

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Build

import androidx.core.app.NotificationCompat

import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver

import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseApplication
import com.vellalor.doctorplus.network.universal.ImCustomBean
import com.vellalor.doctorplus.ui.consultation.ConsultationMainActivity
import com.vellalor.doctorplus.ui.videoinquiry.detail.VideoinquiryDetailActivity
import com.vellalor.doctorplus.util.DateTimeUtil
import com.vellalor.doctorplus.util.DebugLog
import com.vellalor.doctorplus.util.NonCachedSharedPreferencesManager
import com.vellalor.doctorplus.window.WindowShowService
import com.google.gson.Gson

class CustomJPuBindReceiver : JPushMessageReceiver() {

    override fun onMessage(context: Context?, customMessage: CustomMessage?) {
        super.onMessage(context, customMessage)
        DebugLog.i("收到自定义消息回调onMessage: $customMessage")
        customMessage?.apply {
            // The payload type is read from the extra JSON; "type" selects which broadcast is
            // sent, and empty extras or any other type are ignored.
            val imCustomBean = Gson().fromJson(extra, ImCustomBean::class.java) ?: return
            // Only these three type values produce a broadcast, and the intents carry no extras,
            // so listeners must load their own data.
            when (imCustomBean.type) {
                "acceptChange"    -> { // 接单状态改变
                    val intent = Intent()
                    intent.action = "android.intent.action.dsldoctor.ACTION_REFRESH_ONLINE"
                    context?.sendBroadcast(intent)
                }

                "doctorAccept"    -> { // 悬浮窗中的订单已被接单时关闭悬浮窗
                    DebugLog.i("onMessage悬浮窗OrderId: ${WindowShowService.toAdvisoryOrderId}")
                    // The window is closed only when the pushed orderId equals the floating
                    // window's order id in string form; other accept events are ignored.
                    if (BaseApplication.windowOrderId.toString() == imCustomBean.orderId) {
                        val intent = Intent()
                        intent.action = "android.intent.action.dsldoctor.ACTION_CANCEL_WINDOW"
                        context?.sendBroadcast(intent)
                    }
                }

                "doctorCount" -> { // 医生工作台统计消息
                    val intent = Intent()
                    intent.action = "android.intent.action.dsldoctor.ACTION_REFRESH_INQUIRY_COUNT"
                    context?.sendBroadcast(intent)
                }

            }
        }
    }

    override fun onNotifyMessageArrived(context: Context?, notificationMessage: NotificationMessage?) {
        super.onNotifyMessageArrived(context, notificationMessage)
        DebugLog.i("收到通知回调onMessage: $notificationMessage")

        // Null messages are skipped, as are pushes that arrive within 3000 getUnixTime units of
        // the stored last-login time. For example, a push at 10000 after a login at 8000
        // (difference 2000) posts nothing here.
        if ((DateTimeUtil.getUnixTime() - NonCachedSharedPreferencesManager.getLastLoginUnitTime() > 3000) && notificationMessage != null) {
            try {
                // Any of these throws inside this try and falls to the generic notification in the
                // catch: a failed parse, a null result dereferenced on the next line, or a
                // non-numeric orderId in the doctorCall branch.
                val imCustomBean = Gson().fromJson(notificationMessage.notificationExtras, ImCustomBean::class.java)
                when (imCustomBean.type) {
                    "doctorCount" -> { // 医生工作台统计消息
                        // Only sound == 1 posts anything for doctorCount; any other value, like an
                        // unmatched type, ends the method without a notification.
                        if (imCustomBean.sound == 1) {
                            // A positive imgPatientWaitNum selects the "dsl_doctor_chat" channel
                            // plus the chat ringtone, while zero or less posts silently on
                            // "dsl_doctor_video"; both open ConsultationMainActivity.
                            if (imCustomBean.imgPatientWaitNum > 0) {
                                context?.run {
                                    val intent = Intent(this, ConsultationMainActivity::class.java)
                                    createNotification(this, notificationMessage.notificationId, "dsl_doctor_chat", intent, notificationMessage.notificationTitle, notificationMessage.notificationContent)
                                    // The channel is built with no sound, so this player is the
                                    // only audible alert. create may return null, hence the safe
                                    // calls, and the listener frees the player after one playback.
                                    val player = MediaPlayer.create(this, R.raw.ring_video_chat)
                                    player?.setOnCompletionListener { it.release() }
                                    player?.start()
                                }
                                return
                            } else {
                                context?.run {
                                    val intent = Intent(this, ConsultationMainActivity::class.java)
                                    createNotification(this, notificationMessage.notificationId, "dsl_doctor_video", intent, notificationMessage.notificationTitle, notificationMessage.notificationContent)
                                }
                                return
                            }
                        }
                    }

                    "doctorCall"  -> { // 提醒接单
                        context?.run {
                            val intent = Intent(this, VideoinquiryDetailActivity::class.java)
                            // orderId arrives as a string and is converted to Long for the detail
                            // screen's KEY_ORDER_ID extra.
                            intent.putExtra("KEY_ORDER_ID", imCustomBean.orderId.toLong())

                            createNotification(this, notificationMessage.notificationId, "dsl_doctor_video", intent, notificationMessage.notificationTitle, notificationMessage.notificationContent)

                            val player = MediaPlayer.create(this, R.raw.ring_video)
                            player?.setOnCompletionListener { it.release() }
                            player?.start()
                        }
                        return
                    }
                }
            } catch (e: Exception) {
                DebugLog.e("onNotifyMessageArrived: 进入运行02")
                // The fallback posts on "dsl_doctor_other" with no content intent, so tapping only
                // dismisses it.
                createNotification(context!!, notificationMessage.notificationId, "dsl_doctor_other", null, notificationMessage.notificationTitle, notificationMessage.notificationContent)
            }
        }
    }

    override fun onAliasOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        super.onAliasOperatorResult(context, jPushMessage)
    }

    override fun onTagOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        super.onTagOperatorResult(context, jPushMessage)
    }



    private fun createNotification(context: Context, noticaficationId: Int, channelId: String, wantToIntent: Intent?, notificationTitle: String, notificationContent: String) {

        val notificationManager: NotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // The notification id doubles as the PendingIntent request code, so different
        // notifications keep separate intents, and FLAG_UPDATE_CURRENT refreshes extras when an id
        // repeats. A null intent gives no tap action.
        val pendingIntent = wantToIntent?.let { PendingIntent.getActivity(context, noticaficationId, it, PendingIntent.FLAG_UPDATE_CURRENT) }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notification = Notification.Builder(context, channelId) //设置channelId和下面创建的渠道一致
                    .setSmallIcon(R.mipmap.app_icon)
                    .setContentTitle(notificationTitle)
                    .setContentText(notificationContent)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
            // Recreating an existing channel id does not change its sound, importance or
            // vibration, so these settings apply only on the first creation per channelId.
            val channel = NotificationChannel(channelId, "DslDoctorPlus", NotificationManager.IMPORTANCE_HIGH)
            channel.setSound(null, null)
            channel.enableLights(true)
            channel.lightColor = Color.RED
            // The pattern is in milliseconds: start at once, vibrate 1000, pause 500, vibrate
            // 1000.
            channel.vibrationPattern = longArrayOf(0, 1000, 500, 1000)
            channel.enableVibration(true)
            // 创建一个channelId
            notificationManager.createNotificationChannel(channel)

            // 只在Android O之上需要渠道
            notificationManager.notify(noticaficationId, notification.build())
        } else {
            // Below O there are no channels, so channelId goes unused here and silence and max
            // priority are set on the notification itself.
            val notification = NotificationCompat.Builder(context)
                    .setSmallIcon(R.mipmap.app_icon)
                    .setContentTitle(notificationTitle)
                    .setContentText(notificationContent)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setSound(null)
                    .setContentIntent(pendingIntent)
                    .build()

            notificationManager.notify(noticaficationId, notification)
        }

    }
}
