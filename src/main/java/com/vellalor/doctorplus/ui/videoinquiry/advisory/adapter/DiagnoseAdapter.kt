/*
 * Shows a list of chosen diseases, one name per row, each with a close control whose taps reach
 * the adapter's child-click listener so the caller can act on that entry.
 */
package com.vellalor.doctorplus.ui.videoinquiry.advisory.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.ui.prescription.data.Disease

/**
 * @FunctionDescription:This is DiagnoseAdapter.
 */
class DiagnoseAdapter(dataList: MutableList<Disease>?) :
    BaseQuickAdapter<Disease, BaseViewHolder>(R.layout.item_show_disease, dataList) {


    override fun convert(helper: BaseViewHolder, item: Disease?) {
        helper.addOnClickListener(R.id.close)
        item?.apply {
            helper.setText(R.id.disease_name, diseaseName)
        }
    }

}
