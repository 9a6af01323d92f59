package com.vellalor.doctorplus.ui.prescription.data

/**
 * 中药查询结果
 */
data class ChineseMedicineResponseData(
    val list: List<ChineseMedicine>
)
