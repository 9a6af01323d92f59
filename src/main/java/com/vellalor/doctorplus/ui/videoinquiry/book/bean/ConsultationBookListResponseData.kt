/*
 * One page of booked consultations, its page number, and whether more pages follow.
 */
package com.vellalor.doctorplus.ui.videoinquiry.book.bean

import com.vellalor.doctorplus.ui.chatinquiry.wait.bean.ConsultationWaitBean

data class ConsultationBookListResponseData(
    val next: Boolean,
    val pageNum: Int,
    val list: List<ConsultationWaitBean>
)
