/*
 * Paging parameters for the fan list query, sent as strings.
 */
package com.vellalor.doctorplus.ui.home.history.fans.bean

import com.vellalor.doctorplus.base.BaseRequestBean

class FansRequestBean(var pageNum: String = "1", val pageSize: String = "20") : BaseRequestBean()
