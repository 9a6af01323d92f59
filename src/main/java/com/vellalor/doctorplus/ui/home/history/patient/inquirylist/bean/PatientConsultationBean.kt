package com.vellalor.doctorplus.ui.home.history.patient.inquirylist.bean

/**
 * @Description 病人的问诊单列表中，单个item的数据model
 */
data class PatientConsultationBean(

        val acceptTimeStr: String,// 开始接诊的时间
        val age: Int,// 患者年龄
        val city: String,// 患者所在城市
        val orderId: Long,// 问诊单 id
        val orderStatus: Int,// (0 , "候诊中")(1 , "问诊中")(2 , "超时未接诊")(3 , "医生取消")(4 , "用户取消")(5 , "已结束  ")
        val patientName: String,// 患者姓名
        val sex: String,// 患者性别
        val type: Int// 候诊类型、问诊类型 (1 , "图文问诊")(2 , "视频问诊")(3 , "图文候诊")(4 , "视频候诊  ")

)
