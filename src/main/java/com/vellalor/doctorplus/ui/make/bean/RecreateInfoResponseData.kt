/*
 * Holds a list of DiseaseBean entries together with one RxDetailBean.
 */
package com.vellalor.doctorplus.ui.make.bean

data class RecreateInfoResponseData(
    val diagnoseList: List<DiseaseBean>,
    val rxDetail: RxDetailBean
)
