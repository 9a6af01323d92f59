/*
 * Request body with a page number the caller sets and a page size that defaults to "20".
 */
package com.vellalor.doctorplus.ui.home.homepage.bean

import com.vellalor.doctorplus.base.BaseRequestBean

data class FetchTacticsRequestBean(
    //页码
    var pageNum: String,
    //每页条数
    val pageSize: String = "20"
) : BaseRequestBean()
