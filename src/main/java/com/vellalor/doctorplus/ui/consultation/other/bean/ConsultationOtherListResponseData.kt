/*
 * Holds one page of list results together with a flag for whether another page follows and that
 * page's number.
 */
package com.vellalor.doctorplus.ui.consultation.other.bean

data class ConsultationOtherListResponseData(
    val list: List<ConsultationOtherListBean>,
    val next: Boolean,
    val pageNum: Long
)
