/*
 * Lists diseases to choose from, binding only each name; it registers no child clicks, and a null
 * item leaves the row's views as they were.
 */
package com.vellalor.doctorplus.ui.videoinquiry.advisory.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.ui.prescription.data.Disease

/**
 * @FunctionDescription:This is SelectdiseaseAdapter.
 */
class SelectdiseaseAdapter(dataList: MutableList<Disease>?) :
        BaseQuickAdapter<Disease, BaseViewHolder>(R.layout.item_selectdisease, dataList) {

    override fun convert(helper: BaseViewHolder, item: Disease?) {
        item?.apply {
            helper.setText(R.id.disease_name, diseaseName)
        }

    }
}
