package com.vellalor.doctorplus.ui.template.special.bean

import com.vellalor.doctorplus.base.BaseRequestBean

/**
 * 获取特选模板请求实体
 */
data class SpecialTemplateRequestBean(
    val pageNum: String,
    val pageSize: String,
    val storeNo: String
) : BaseRequestBean()
