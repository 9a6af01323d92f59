package com.vellalor.doctorplus.ui.login.changepwd

/**
 * 修改密码接口返回数据
 */
data class ChangePwdResponseData(
    val enableCode: Boolean
)
