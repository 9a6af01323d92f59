package com.vellalor.doctorplus.ui.register.improve.bean

/**
 * 医生分类 响应
 * @property leibieList List<LeibieBean>
 * @property zhuanyeList List<ZhuanyeBean>
 * @constructor
 */
data class DoctorClassResponseData(
    val leibieList: List<LeibieBean>,
    val zhuanyeList: List<ZhuanyeBean>,
)
