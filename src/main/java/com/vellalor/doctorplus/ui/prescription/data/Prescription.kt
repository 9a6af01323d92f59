/*
 * Holds one prescription as flat fields plus a nested PrescriptionGoodsinfo list; being a data
 * class, it gets value equality and copy over all of them.
 */
package com.vellalor.doctorplus.ui.prescription.data

/**
 * Every property is a non-null val, so each one must be supplied at construction and none can
 * change afterwards.
 */
data class Prescription(
    val age: String,
    val auditState: Int,
    val diagnose: String,
    val id: Long,
    val illnessDesc: String,
    val orderId: String,
    val patientName: String,
    val phone: String,
    val prescriptionWebUrl: String,
    val prescribeTimeStr: String,
    val prescriptionGoodsinfoList: List<PrescriptionGoodsinfo>,
    val rxType: Int,
    val rxZyDocdesc: String,
    val sex: String,
    val state: Int,
    val type: Int,
    val rxSource: Int,
    val rxSourceStr: String,
    val receiveFlag: Int,
    val receiveStr: String,
    val doctorName: String,
    val department: String,
    val totalPrice: Float,
    val zyDose: Int,
    val deadline: String,
    val qrCode: String
)
