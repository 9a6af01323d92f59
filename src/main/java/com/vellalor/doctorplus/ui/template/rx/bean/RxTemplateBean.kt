/*
 * One prescription template entry, with its id, rxName and goodCount for list display.
 */
package com.vellalor.doctorplus.ui.template.rx.bean

data class RxTemplateBean(val goodCount: Int,val id: Long,val rxName: String)
