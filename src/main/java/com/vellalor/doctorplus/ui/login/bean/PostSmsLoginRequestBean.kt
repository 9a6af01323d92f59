package com.vellalor.doctorplus.ui.login.bean

/**
 * 验证码登录请求参数
 */
data class PostSmsLoginRequestBean(
    val account: String,
    val code: String
)
