/*
 * Wraps one DoctorInfoBean with attention, mark and todayCount, which is a String.
 */
package com.vellalor.doctorplus.ui.home.mine.bean

data class DoctorInfoResponseData(
    val attention:Long,
    val mark:Float,
    val todayCount:String,
    val doctor: DoctorInfoBean
)
