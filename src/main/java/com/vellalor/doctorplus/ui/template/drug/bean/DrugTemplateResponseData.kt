/*
 * One response page: its number, a next flag and the entries.
 */
package com.vellalor.doctorplus.ui.template.drug.bean

data class DrugTemplateResponseData(
        val next: Boolean,
        val pageNum: Int,
        val list: MutableList<DrugTemplateBean>
)
