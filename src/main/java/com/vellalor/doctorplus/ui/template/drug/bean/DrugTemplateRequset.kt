/*
 * Page request for drug templates; pageSize defaults to "20" and both nullable fields to null.
 */
package com.vellalor.doctorplus.ui.template.drug.bean

import com.vellalor.doctorplus.base.BaseRequestBean

data class DrugTemplateRequset(
        val goodType: String,
        val pageNum: String,
        val orderSource: String? = null,
        val storeNo: String? = null,
        val pageSize: String = "20"

) : BaseRequestBean()
