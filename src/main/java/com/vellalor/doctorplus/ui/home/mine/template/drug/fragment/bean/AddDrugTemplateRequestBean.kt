/*
 * Request body naming the drug code and good type to add as a template.
 */
package com.vellalor.doctorplus.ui.home.mine.template.drug.fragment.bean

import com.vellalor.doctorplus.base.BaseRequestBean

data class AddDrugTemplateRequestBean(val code: String, val goodType: String) : BaseRequestBean()
