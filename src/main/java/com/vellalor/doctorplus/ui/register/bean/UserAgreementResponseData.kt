package com.vellalor.doctorplus.ui.register.bean

/**
 * 获取用户协议
 */
data class UserAgreementResponseData(
    val content: String
)
