package com.vellalor.doctorplus.network.universal

/**
 * An "administrator" notice from the clinic's server, carried as JSON in a custom IM message:
 * [type] "doctorCount" (the waiting counts changed) or "doctorCall" (a patient calls by video).
 */
data class ImCustomBean(
    val type: String,
    val orderId: String,
    val roomId: Int,
    val sound: Int,
    val orderType: Int,
    val orderStatus: Int,
    val imgPatientWaitNum: Int,
    val videoPatientNum: Long
)
