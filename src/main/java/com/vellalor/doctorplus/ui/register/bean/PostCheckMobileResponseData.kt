package com.vellalor.doctorplus.ui.register.bean

/**
 * 校验手机号是否存在
 */
data class PostCheckMobileResponseData(
    val code: Int,
    val inviteCode: Int
)
