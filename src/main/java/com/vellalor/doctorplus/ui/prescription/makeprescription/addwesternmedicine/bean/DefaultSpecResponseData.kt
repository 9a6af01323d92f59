package com.vellalor.doctorplus.ui.prescription.makeprescription.addwesternmedicine.bean

/**
 * Default-spec reply for one medicine. When the reply is parsed by a library that ignores Kotlin
 * defaults, o2oLimit may be 0 rather than -1, and defaultSpec may be null, so callers must handle
 * both.
 */
data class DefaultSpecResponseData(
    val b2cLimit: Int,//total	b2c限制数量
    val o2oLimit: Int = -1,//o2o限制数量
    val calculateFlag: Boolean,//	是否可以计算标识 true:可以，false:不可以
    val usageList: List<Usage>,
    val unitList: List<String>,	//其他单位list
    val frequencyList: List<Frequency>,
    val modifyFlag: Boolean,//是否允许修改标识 true:可修改用法、频次、天数，只允许修改总量false：不可修改用法、频次、天数，允许修改总量
    val usageStr: String,//系统默认的用法简要字符对应code是unitList
    val defaultSpec: DefaultSpecBean? //defaultSpec	默认规则
)
