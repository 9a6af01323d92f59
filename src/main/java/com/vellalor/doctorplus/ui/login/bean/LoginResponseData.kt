/*
 * Holds a login result: an optional app token, a status code and a doctor id.
 */
package com.vellalor.doctorplus.ui.login.bean

data class LoginResponseData(
    val app_token: String?,
    val status: Int,
    val doctorId: Long)
