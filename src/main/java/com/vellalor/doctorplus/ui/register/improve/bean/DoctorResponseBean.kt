package com.vellalor.doctorplus.ui.register.improve.bean

/**
 * 医生信息 响应
 * @property id Long id
 * @constructor
 */
data class DoctorResponseBean(
    val id: Long,
)
