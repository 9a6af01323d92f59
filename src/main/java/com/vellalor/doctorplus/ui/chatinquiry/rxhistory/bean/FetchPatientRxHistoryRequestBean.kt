/*
 * Request body for one page of a patient's prescription history, defaulting to rxType "0" and 20
 * per page.
 */
package com.vellalor.doctorplus.ui.chatinquiry.rxhistory.bean

import com.vellalor.doctorplus.base.BaseRequestBean

data class FetchPatientRxHistoryRequestBean(
    val patientId: String,
    val pageNum: String,
    val rxType: String = "0",
    val consultationId: String? = null,
    val pageSize: String = "20"
) : BaseRequestBean()
