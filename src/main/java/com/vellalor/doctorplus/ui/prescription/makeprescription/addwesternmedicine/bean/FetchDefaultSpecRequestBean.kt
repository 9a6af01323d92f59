/*
 * Holds the mom value and a nullable orderSource as a request body that extends BaseRequestBean.
 */
package com.vellalor.doctorplus.ui.prescription.makeprescription.addwesternmedicine.bean

import com.vellalor.doctorplus.base.BaseRequestBean

data class FetchDefaultSpecRequestBean(
    val mom: String,
    val orderSource: String?
) : BaseRequestBean()
