/*
 * Holds the ScheduleBean list returned for one weekday's schedule fetch.
 */
package com.vellalor.doctorplus.ui.schedule.normal.bean

import com.vellalor.doctorplus.ui.schedule.bean.ScheduleBean

data class NormalScheduleResponseData(
    val schedule: List<ScheduleBean>
)
