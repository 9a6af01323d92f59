package com.vellalor.doctorplus.ui.schedule.normal.bean

/**
 *周日程bean
 */
data class ScheduleWeekBean(
    val day: Int,
    val weekName: String,
    var selected: Boolean = false
)
