/*
 * Request bean carrying a single pinYinMa string, built on BaseRequestBean.
 */
package com.vellalor.doctorplus.ui.prescription.bean

import com.vellalor.doctorplus.base.BaseRequestBean

data class GetDiseaseRequestBean(
    val pinYinMa: String
) : BaseRequestBean()
