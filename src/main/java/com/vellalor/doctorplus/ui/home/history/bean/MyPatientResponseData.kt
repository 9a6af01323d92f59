/*
 * Holds one page of patients, with next and pageNum giving the paging state.
 */
package com.vellalor.doctorplus.ui.home.history.bean

data class MyPatientResponseData(val next: Boolean, val pageNum: Long, val list: List<MyPatientBean>)
