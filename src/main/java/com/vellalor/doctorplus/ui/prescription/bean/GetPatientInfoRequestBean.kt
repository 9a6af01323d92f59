/*
 * Request bean carrying one order id, built on BaseRequestBean.
 */
package com.vellalor.doctorplus.ui.prescription.bean

import com.vellalor.doctorplus.base.BaseRequestBean

data class GetPatientInfoRequestBean(
    val orderId: String,
) : BaseRequestBean()
