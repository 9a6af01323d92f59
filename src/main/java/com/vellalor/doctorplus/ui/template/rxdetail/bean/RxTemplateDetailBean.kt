/*
 * Holds a template's name, goods count and goods list for display.
 */
package com.vellalor.doctorplus.ui.template.rxdetail.bean

data class RxTemplateDetailBean(
    val goodCount: Int,
    val rxName: String,
    val goodList: List<RxTemplateGoodBean>
)
