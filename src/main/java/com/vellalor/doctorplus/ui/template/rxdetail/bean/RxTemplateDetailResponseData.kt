/*
 * Wraps the template detail returned for a detail request.
 */
package com.vellalor.doctorplus.ui.template.rxdetail.bean

data class RxTemplateDetailResponseData(
    val rxTemplate: RxTemplateDetailBean
)
