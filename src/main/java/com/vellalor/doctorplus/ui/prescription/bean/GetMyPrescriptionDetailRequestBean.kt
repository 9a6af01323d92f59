/*
 * Request bean holding one mutable prescription id, built on BaseRequestBean.
 */
package com.vellalor.doctorplus.ui.prescription.bean

import com.vellalor.doctorplus.base.BaseRequestBean

data class GetMyPrescriptionDetailRequestBean(
    var prescriptionId: String // 处方id
) :BaseRequestBean()
