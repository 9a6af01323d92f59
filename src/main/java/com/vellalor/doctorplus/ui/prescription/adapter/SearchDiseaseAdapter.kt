/*
 * Shows disease search results by diseaseName. tv_add_disease is registered as a child click, so
 * the host's child-click listener decides what adding a disease does.
 */
package com.vellalor.doctorplus.ui.prescription.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.ui.prescription.data.Disease

class SearchDiseaseAdapter(dateList: MutableList<Disease>): BaseQuickAdapter<Disease,BaseViewHolder>(R.layout.item_search_disease,dateList) {
    override fun convert(helper: BaseViewHolder, item: Disease?) {
        item?:return
        helper.setText(R.id.tv_disease_name,item.diseaseName)
        helper.addOnClickListener(R.id.tv_add_disease)
    }
}
