package com.vellalor.doctorplus.ui.schedule.bean

/**
 * 医生服务配置和个人普通排班情况
 */
data class DoctorServiceConfigResponseData(val config: DoctorConfigBean)
