/*
 * One page of prescription history; next tells whether more pages follow.
 */
package com.vellalor.doctorplus.ui.chatinquiry.rxhistory.bean

data class PatientRxHistoryResponseData(
    val next: Boolean,
    val pageNum: Long,
    val total: Long,
    val list: List<PatientRxHistoryBean>

)
