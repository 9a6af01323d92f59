/*
 * Request bean carrying a single keyword string, built on BaseRequestBean.
 */
package com.vellalor.doctorplus.ui.prescription.bean

import com.vellalor.doctorplus.base.BaseRequestBean

data class GetChineseMedicineRequestBean(
    val keyword: String
) : BaseRequestBean()
