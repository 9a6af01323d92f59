/*
 * Holds the data returned for a waiting-consultation list: a total count, the doctor's IM id and
 * the entries.
 */
package com.vellalor.doctorplus.ui.chatinquiry.wait.bean

data class ConsultationWaitListResponseData(
    val count: Long,
    val doctorIMId: String,
    val list: MutableList<ConsultationWaitBean>
)
