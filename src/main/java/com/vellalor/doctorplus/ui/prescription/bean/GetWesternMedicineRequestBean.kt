/*
 * Request bean with required query text and nullable storeno and orderSource, built on
 * BaseRequestBean.
 */
package com.vellalor.doctorplus.ui.prescription.bean

import com.vellalor.doctorplus.base.BaseRequestBean

data class GetWesternMedicineRequestBean(
    val appStrQuery: String,
    val storeno: String?,
    val orderSource: String?
) : BaseRequestBean()
