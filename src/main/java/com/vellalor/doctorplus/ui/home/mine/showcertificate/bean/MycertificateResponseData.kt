/*
 * Certificate payload in which digitalSign must be present and the other four fields may be null.
 */
package com.vellalor.doctorplus.ui.home.mine.showcertificate.bean

data class MycertificateResponseData(
        val digitalSign: String,
        val certDocPrac: String?,
        val idCardBack: String?,
        val idCardFront: String?,
        val docCert: String?
)
