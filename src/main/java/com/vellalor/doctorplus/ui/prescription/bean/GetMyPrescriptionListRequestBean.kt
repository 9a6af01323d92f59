/*
 * Paging request bean with query text, a page number, and a pageSize defaulting to "20".
 */
package com.vellalor.doctorplus.ui.prescription.bean

import com.vellalor.doctorplus.base.BaseRequestBean

data class GetMyPrescriptionListRequestBean(
    var appStrQuery: String, // 查询内容
    var pageNum: String, //页码
    val pageSize: String = "20"
) :BaseRequestBean()
