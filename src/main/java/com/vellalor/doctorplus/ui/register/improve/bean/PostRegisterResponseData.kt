package com.vellalor.doctorplus.ui.register.improve.bean

/**
 * 注册 响应
 * @property doctor DoctorResponseBean
 * @constructor
 */
data class PostRegisterResponseData(
    val doctor: DoctorResponseBean,
)
