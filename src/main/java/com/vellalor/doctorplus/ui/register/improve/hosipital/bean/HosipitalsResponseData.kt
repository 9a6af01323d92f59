/*
 * One page of hospital search results, holding the entries, their pageNum and a next flag.
 */
package com.vellalor.doctorplus.ui.register.improve.hosipital.bean

data class HosipitalsResponseData(
        val next: Boolean,
        val pageNum: Int,
        val list: MutableList<HosipitalBean>)
