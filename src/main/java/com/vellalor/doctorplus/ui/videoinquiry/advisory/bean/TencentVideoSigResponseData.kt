/*
 * Carries a user signature, a doctor id and an integer SDK app id together.
 */
package com.vellalor.doctorplus.ui.videoinquiry.advisory.bean

data class TencentVideoSigResponseData(
    val userSig: String,
    val doctorId: String,
    val sdkAppId: Int
)
