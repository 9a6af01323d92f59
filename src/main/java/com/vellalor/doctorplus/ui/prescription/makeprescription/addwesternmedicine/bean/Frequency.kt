/*
 * Immutable data carrying a code, a name, a remark and a float conversion value.
 */
package com.vellalor.doctorplus.ui.prescription.makeprescription.addwesternmedicine.bean

data class Frequency(
    val code: String,
    val name: String,
    val remark: String,//remark	备注
    val conversion: Float //	和天关联的标识
)
