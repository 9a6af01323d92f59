/*
 * Request fields for paging and search, defaulting to page "1" with "20" items per page.
 */
package com.vellalor.doctorplus.ui.home.history.bean

import com.vellalor.doctorplus.base.BaseRequestBean

data class FetchMyPatientRequestBean(var pageNum: String = "1", var keyword: String? = null, val pageSize: String = "20") : BaseRequestBean()
