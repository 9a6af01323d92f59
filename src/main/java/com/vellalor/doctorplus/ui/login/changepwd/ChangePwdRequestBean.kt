package com.vellalor.doctorplus.ui.login.changepwd

/**
 * 重置密码请求参数
 */
class ChangePwdRequestBean(
    val code: String = "",
    val mobile: String = "",
    val newPwd: String = "",
    val newPwd2: String = ""
)
