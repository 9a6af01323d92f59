/*
 * Groups a list of western medicines with a search flag and text.
 */
package com.vellalor.doctorplus.ui.prescription.data

data class WesternMedicineResponseData(
    val list: List<WesternMedicine>,
    val searchFlag: Int,
    val text: String
)
