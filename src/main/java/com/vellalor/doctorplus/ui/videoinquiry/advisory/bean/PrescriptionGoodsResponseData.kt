/*
 * Holds a list of PrescriptionGood items as one response payload.
 */
package com.vellalor.doctorplus.ui.videoinquiry.advisory.bean

data class PrescriptionGoodsResponseData(
    val list: List<PrescriptionGood>
)
