/*
 * Carries one set of Float cash figures: an overall total, plus this-month and last-month values
 * for rx, order and Tuik, with a Huanb field beside each last-month value.
 */
package com.vellalor.doctorplus.ui.home.mine.bean

data class DoctorCountAllResponseData(
    val allCash : Float,
    val thisMonAllCash : Float,
    val thisMonthRxCash : Float,
    val lastMonthRxCash : Float,
    val lastMonthRxCashHuanb : Float,
    val thisMonthOrderCash : Float,
    val lastMonthOrderCash : Float,
    val lastMonthOrderCashHuanb : Float,
    val thisMonthTuik : Float,
    val lastMonthTuik : Float,
    val lastMonthTuikHuanb : Float,
)
