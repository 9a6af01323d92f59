/*
 * Holds one prescribed good's identity, maker and stock with its quantity, usage, dose, frequency
 * and days.
 */
package com.vellalor.doctorplus.ui.videoinquiry.advisory.bean

/**
 * No field has a default or accepts null, so every value must be supplied.
 */
data class PrescriptionGood(
    val goodsId: Long,
    val goodsNo: String,
    val name: String,
    val itemSpec: String,
    val factory: String,
    val goodStock: Long,
    val number: Int,
    val flag: Int,
    val usageName: String,
    val usageId: String,
    val perNumber: Int,
    val perUnit: String,
    val frequencyId: String,
    val frequencyName: String,
    val frequencyRemark: String,
    val days: Int,
    val antiComments: String,
    val usage: String
)
