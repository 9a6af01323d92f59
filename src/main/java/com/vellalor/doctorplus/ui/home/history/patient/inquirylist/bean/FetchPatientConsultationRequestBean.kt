/*
 * Request parameters for one page of a patient's consultations, with a page size of 20 unless
 * another is given.
 */
package com.vellalor.doctorplus.ui.home.history.patient.inquirylist.bean

import com.vellalor.doctorplus.base.BaseRequestBean

data class FetchPatientConsultationRequestBean(val patientId: String, val pageNum: String, val pageSize: String = "20") : BaseRequestBean()
