/*
 * Holds a doctor's service configuration as immutable fields: ids, Int flags and Float prices.
 */
package com.vellalor.doctorplus.ui.schedule.bean

data class DoctorConfigBean(
    val id: Long,
    val doctorId: Long,
    val fastFalg: Int,
    val imgBookFalg: Int,
    val bookSeePrice: Float,
    val videoBookFalg: Int,
    val bookVidPrice: Float,
    val isSetNormalSchedule: Int
)
