/*
 * Request body for loading a template's detail by rxId. orderSource and storeNo default to null.
 */
package com.vellalor.doctorplus.ui.template.rxdetail.bean

import com.vellalor.doctorplus.base.BaseRequestBean

data class RxTemplateDetailRequest(
    val rxId: String,
    val orderSource: String? = null,
    val storeNo: String? = null
) : BaseRequestBean()
