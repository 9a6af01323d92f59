/*
 * Binds each Disease to item_showdisease, showing its name and routing delete taps to the
 * adapter's child-click listener.
 */
package com.vellalor.doctorplus.ui.videoinquiry.advisory.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.ui.prescription.data.Disease

/**
 * 描述　: 处方选择的病种
 */
class ShowdiseaseAdapter(dataList: List<Disease>?) :
    BaseQuickAdapter<Disease, BaseViewHolder>(R.layout.item_showdisease, dataList) {
    override fun convert(helper: BaseViewHolder, item: Disease?) {
        // Registered before the null check, so even a null item's delete view reports clicks.
        helper.addOnClickListener(R.id.delete)
        if (item!=null){
            helper.setText(
                R.id.disease_name,
                item.diseaseName
            )
        }
    }
}
