/*
 * Pairs a list of Prescription records with the next, pageNum, pageSize and total values.
 */
package com.vellalor.doctorplus.ui.prescription.data

data class MyPrescriptionListResponseData(
    val prescription: List<Prescription>,
    val next: Boolean, val pageNum: Long, val pageSize: Long, val total: Long,
)
