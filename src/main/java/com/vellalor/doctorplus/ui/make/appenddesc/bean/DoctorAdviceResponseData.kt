/*
 * Groups three mutable string lists: a general list, frequency entries and usage entries.
 */
package com.vellalor.doctorplus.ui.make.appenddesc.bean

data class DoctorAdviceResponseData(
    val list: MutableList<String>,
    val frequencyList: MutableList<String>,
    val usageList: MutableList<String>
)
