/*
 * Result of a schedule save: a code plus the orders listed under cancelOrder.
 */
package com.vellalor.doctorplus.ui.schedule.normal.bean

data class SaveNormalScheduleResponseData(
    val code: Int,
    val cancelOrder: List<ConflictOrderBean>
)
