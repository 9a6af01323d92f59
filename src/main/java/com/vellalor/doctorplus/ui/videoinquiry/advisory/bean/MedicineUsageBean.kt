/*
 * Pairs a medicine's fixed identity and stock with mutable usage, dose, frequency and day fields.
 */
package com.vellalor.doctorplus.ui.videoinquiry.advisory.bean

/**
 * Counts default to 1; nullable text fields default to empty.
 */
data class MedicineUsageBean(
    val code: String,
    val name: String,
    val specification: String,
    val goodsqty: Long,
    var num: Int = 1,
    val flag: Int = 1,
    var usage: String? = "",
    var usageId: String? = "",
    var perNum: Int = 1,
    var perUnit: String? = "",
    var frequency: String? = "",
    var frequencyId: String? = "",
    var day: Int = 1,
    var antiComment: String? = ""
)
