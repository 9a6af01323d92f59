package com.vellalor.doctorplus.ui.home.history.patient.inquirylist.bean

/**
 * @Description  接口返回数据中的data字段
 */
data class PatientConsultationResponseData(

        val next: Boolean,// 是否有下一页
        val pageNum: Long,// 当前页码
        val list: MutableList<PatientConsultationBean>// 列表

)
