/*
 * Wraps one mutable list of strings under the field list.
 */
package com.vellalor.doctorplus.ui.make.bean

data class DocdescTemplateResponseData(
    val list: MutableList<String>
)
