package com.vellalor.doctorplus.ui.login.bean

/**
 * 密码登录请求参数
 */
data class PostPasswordLoginRequestBean(
    val account: String,
    val pwd: String,
    val remember: Boolean
)
