/*
 * Query fields for the hospital search, with pageSize defaulting to 20.
 */
package com.vellalor.doctorplus.ui.register.improve.hosipital.bean

data class FetchHosipitalsRequestBean(
        val pageNum: String,
        val hospitalName: String? = null,
        val pageSize: String = "20")
