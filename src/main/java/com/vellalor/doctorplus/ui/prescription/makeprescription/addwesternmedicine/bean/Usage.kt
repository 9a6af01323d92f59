package com.vellalor.doctorplus.ui.prescription.makeprescription.addwesternmedicine.bean

/**
 * Usage option whose code matches usageId in DefaultSpecBean.
 */
data class Usage(
    val code: String,//code	编码
    val name: String,//name	名称
    val remark: String//remark	备注
)
