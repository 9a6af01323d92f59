package com.vellalor.doctorplus.ui.schedule.bean

/**
 * 从后台接口获取到的某天排班数据
 */
data class DateScheduleResponseData(val scheduleList: MutableList<ScheduleBean>)
