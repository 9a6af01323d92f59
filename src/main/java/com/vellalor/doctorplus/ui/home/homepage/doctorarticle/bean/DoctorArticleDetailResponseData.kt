/*
 * Wrapper holding one DoctorArticleDetailBean in its article field.
 */
package com.vellalor.doctorplus.ui.home.homepage.doctorarticle.bean

data class DoctorArticleDetailResponseData(
    val article: DoctorArticleDetailBean
)
