package com.vellalor.doctorplus.ui.schedule.bean

/**
 * 后台获取到的医生某个月的排班
 */
data class MonthScheduleResponseData(
    val normalScheduleDays: MutableList<String>,
    val specialScheduleDates: MutableList<String>
)
