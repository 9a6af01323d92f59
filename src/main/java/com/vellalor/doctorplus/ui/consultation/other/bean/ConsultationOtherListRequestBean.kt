package com.vellalor.doctorplus.ui.consultation.other.bean

import com.vellalor.doctorplus.base.BaseRequestBean

/**
 * @Desc    问诊列表请求实体类
 * @File    ConsultationOtherListRequestBean.kt
 * @Package com.vellalor.doctorplus.ui.consultation.other.bean
 */
data class ConsultationOtherListRequestBean(var pageNum: String, val pageSize:String="20"):BaseRequestBean()
