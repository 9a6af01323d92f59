/*
 * Certificate post request: doctorId is fixed, and the other fields are mutable and default to
 * empty.
 */
package com.vellalor.doctorplus.ui.register.certificate.bean

data class PostCertificateRequestBean(val doctorId: String, var certDocPracList: String = "", var digitalSign: String = "", var docCertList: String = "", var idCardBack: String = "", var idCardFront: String = "")
