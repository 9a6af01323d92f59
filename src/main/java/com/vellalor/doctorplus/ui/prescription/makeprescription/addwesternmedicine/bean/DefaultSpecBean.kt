package com.vellalor.doctorplus.ui.prescription.makeprescription.addwesternmedicine.bean

/**
 * Default dosage rule for one medicine. The existing field comments say number is the total and
 * already includes any packaging spec, so it is not simply perNumber times days.
 */
data class DefaultSpecBean(
    val usageId: String,//code	使用方法id
    val usageName: String,//name	使用方法名称
    val perNumber: Float,//	每次数量
    val perUnit: String,//	每次单位
    val frequencyId: String,//code	频次id
    val frequencyName: String,//name	频次名称
    val frequencyRemark: String,//	频次备注
    val days: Int,//	用天数，单位天
    val number: Int,	//总量（其中包含了包装规格，如果有）
    val packagSpec: Float	//包装规数量
)
