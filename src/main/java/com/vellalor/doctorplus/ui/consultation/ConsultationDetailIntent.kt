package com.vellalor.doctorplus.ui.consultation

import android.content.Context
import android.content.Intent
import com.vellalor.doctorplus.ui.chatinquiry.detail.ChatinquiryDetailActivity
import com.vellalor.doctorplus.ui.videoinquiry.detail.VideoinquiryDetailActivity

/**
 * The screen that an order of the consultation lists opens: a video consultation's detail, or
 * the chat of a chat consultation (a booked one, realType 3 or 5, runs 48 hours).
 */
fun consultationDetailIntent(context: Context, orderId: Long, video: Boolean, realType: Int): Intent =
    if (video) {
        // Video orders carry only the order id; the booking flag goes to chat orders alone.
        Intent(context, VideoinquiryDetailActivity::class.java)
            .putExtra(VideoinquiryDetailActivity.KEY_ORDER_ID, orderId)
    } else {
        // KEY_IS_BOOK is true only for realType 3 or 5; any other value, unknown ones included,
        // opens an unbooked chat.
        Intent(context, ChatinquiryDetailActivity::class.java)
            .putExtra(ChatinquiryDetailActivity.KEY_ORDER_ID, orderId)
            .putExtra(ChatinquiryDetailActivity.KEY_IS_BOOK, realType == 3 || realType == 5)
    }
